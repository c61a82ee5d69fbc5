/*
 * Reads and writes a RollType by the name of its enum constant.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONWriter
import pro.sollarex.kodable.core.IKodable

object RollType_Kodable : IKodable<RollType> {
    override fun readValue(reader: JSONReader): RollType {
        return try {
            RollType.valueOf(reader.readString())
        } catch (e: Exception) {
            // Any failure, such as an unknown name that makes valueOf throw or a value that is not
            // a string, yields preroll.
            RollType.preroll
        }
    }

    override fun writeValue(writer: JSONWriter, instance: RollType) {
        writer.writeString(instance.name)
    }
}
