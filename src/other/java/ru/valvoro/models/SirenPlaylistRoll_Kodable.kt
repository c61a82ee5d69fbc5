/*
 * Decodes a JSON object into a SirenPlaylistRoll by reading only "points" through the list form of
 * SirenPoint_Kodable and skipping every other key.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull

internal object SirenPlaylistRoll_Kodable : IKodable<SirenPlaylistRoll> {
    override fun readValue(reader: JSONReader): SirenPlaylistRoll {
        val depth = reader.beginValueIsolation()
        reader.readMapStart()
        var points: List<SirenPoint>? = null

        while (reader.nextToken != JSONToken.mapEnd) {
            val fieldName = reader.readMapKey()
            val fieldDepth = reader.beginValueIsolation()
            when (fieldName) {
                "points" -> points = readValueOrNull(SirenPoint_Kodable.list, reader)
                /*unknown*/else -> reader.skipValue()
            }
            reader.endValueIsolation(fieldDepth)
        }
        reader.readMapEnd()
        reader.endValueIsolation(depth)

        // For {} or any object without "points" the local stays null, and the constructor then
        // yields an empty points list.
        return SirenPlaylistRoll(points)
    }
}
