/*
 * Reads a SirenPlaylist from a JSON object. Only the items array is parsed, and every other key's
 * value is skipped. Once the closing brace is read, items must have been found before the playlist
 * is built.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

public object SirenPlaylist_Kodable : IKodable<SirenPlaylist> {
    
    override fun readValue(reader: JSONReader): SirenPlaylist {
        val mapIsolation = reader.beginValueIsolation()
        reader.readMapStart()
        var itemsHolder: List<SirenPlaylistItem>? = null
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val valueIsolation = reader.beginValueIsolation()
            when(key) {
                "items" -> itemsHolder = SirenPlaylistItem_Kodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
            reader.endValueIsolation(valueIsolation)
        }
        reader.readMapEnd()
        reader.endValueIsolation(mapIsolation)
        // A missing items key leaves the holder null, and this check runs before the non-null
        // assertion below.
        propertyAssert(itemsHolder, "items", "ru.valvoro.models.SirenPlaylist")
        return SirenPlaylist(
            items = itemsHolder!!
        )
    }
}
