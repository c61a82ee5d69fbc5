/*
 * Reads any JSON object into a SirenPlaceholder by turning each value into its string form.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONWriter
import com.github.fluidsonic.fluid.json.readMap
import pro.sollarex.kodable.core.IKodable

internal object SirenPlaceholder_Kodable : IKodable<SirenPlaceholder> {
    /**
     * Null values become the text "null", so {"a": "x", "b": null} gives a→"x" and b→"null".
     */
    override fun readValue(reader: JSONReader): SirenPlaceholder =
        SirenPlaceholder(reader.readMap().map { (key, value) -> key to value.toString() }.toMap())


    override fun writeValue(writer: JSONWriter, instance: SirenPlaceholder) = Unit
}
