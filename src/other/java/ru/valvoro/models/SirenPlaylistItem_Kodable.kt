/*
 * Decodes a JSON object into a SirenPlaylistItem. "midrolls" and "contentrolls" go through
 * SirenPlaylistRoll_Kodable, "streams" goes through the list form of SirenStream_Kodable, and
 * other keys are skipped.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull

internal object SirenPlaylistItem_Kodable : IKodable<SirenPlaylistItem> {
    override fun readValue(reader: JSONReader): SirenPlaylistItem {
        val depth = reader.beginValueIsolation()
        reader.readMapStart()
        var midrolls: SirenPlaylistRoll? = null
        var contentrolls: SirenPlaylistRoll? = null
        var streams: List<SirenStream>? = null

        while (reader.nextToken != JSONToken.mapEnd) {
            val fieldName = reader.readMapKey()
            val fieldDepth = reader.beginValueIsolation()
            when (fieldName) {
                "midrolls"     -> midrolls = readValueOrNull(SirenPlaylistRoll_Kodable, reader)
                "contentrolls" -> contentrolls = readValueOrNull(SirenPlaylistRoll_Kodable, reader)
                "streams"      -> streams = readValueOrNull(SirenStream_Kodable.list, reader)
                /*unknown*/else -> reader.skipValue()
            }
            reader.endValueIsolation(fieldDepth)
        }
        reader.readMapEnd()
        reader.endValueIsolation(depth)

        // streams may still be null here, and the constructor turns that into an empty list. So an
        // item without "streams" reports its streams as empty, while absent rolls stay null.
        return SirenPlaylistItem(midrolls, contentrolls, streams)
    }
}
