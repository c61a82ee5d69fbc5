/*
 * Decodes a JSON object holding "config" and "playlist" into a SirenData, handing each value to
 * its own Kodable. Both values are gathered into nullable locals during the loop. They are checked
 * after the object is closed, and only then passed to the non-null constructor.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

internal object SirenData_Kodable : IKodable<SirenData> {
    override fun readValue(reader: JSONReader): SirenData {
        val depth = reader.beginValueIsolation()
        reader.readMapStart()
        var config: SirenConfig? = null
        var playlist: SirenPlaylist? = null

        while (reader.nextToken != JSONToken.mapEnd) {
            val fieldName = reader.readMapKey()
            val fieldDepth = reader.beginValueIsolation()
            when (fieldName) {
                "config"   -> config = readValueOrNull(SirenConfig_Kodable, reader)
                "playlist" -> playlist = readValueOrNull(SirenPlaylist_Kodable, reader)
                /*unknown*/else -> reader.skipValue()
            }
            reader.endValueIsolation(fieldDepth)
        }
        reader.readMapEnd()
        reader.endValueIsolation(depth)

        // A key absent from the object leaves its local null, and these checks name the property
        // and its owning class.
        propertyAssert(config, "config", "ru.valvoro.models.SirenData")
        propertyAssert(playlist, "playlist", "ru.valvoro.models.SirenData")

        return SirenData(config!!, playlist!!)
    }
}
