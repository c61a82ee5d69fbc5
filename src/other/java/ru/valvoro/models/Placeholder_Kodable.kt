/*
 * Reads an entire JSON object into a Placeholder whose values are all strings.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONWriter
import com.github.fluidsonic.fluid.json.readMap
import pro.sollarex.kodable.core.IKodable

object Placeholder_Kodable : IKodable<Placeholder> {
    override fun readValue(reader: JSONReader): Placeholder {
        val map = reader.readMap()
        // Every value is converted with toString, so numbers, booleans and nested structures are
        // kept as their Kotlin string form.
        val pairs = map.map { it.key to it.value.toString() }
        return Placeholder(pairs.toMap())
    }

    override fun writeValue(writer: JSONWriter, instance: Placeholder) {
    }
}
