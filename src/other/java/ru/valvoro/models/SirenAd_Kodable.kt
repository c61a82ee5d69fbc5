/*
 * Decodes a JSON object into a SirenAd. Each key fills one of six nullable SirenAdRoll slots via
 * SirenAdRoll_Kodable, and unknown keys are skipped. A slot whose key is absent stays null, and a
 * repeated key keeps its last value.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull

internal object SirenAd_Kodable : IKodable<SirenAd> {
    override fun readValue(reader: JSONReader): SirenAd {
        val depth = reader.beginValueIsolation()
        reader.readMapStart()
        var pre_roll: SirenAdRoll? = null
        var pause_roll: SirenAdRoll? = null
        var post_roll: SirenAdRoll? = null
        var mid_roll: SirenAdRoll? = null
        var pre_pause_roll: SirenAdRoll? = null
        var content_roll: SirenAdRoll? = null

        while (reader.nextToken != JSONToken.mapEnd) {
            val fieldName = reader.readMapKey()
            // Isolates this field's value so the reader can verify that exactly one value was
            // consumed before the next key is read.
            val fieldDepth = reader.beginValueIsolation()
            when (fieldName) {
                "mid_roll" -> mid_roll = readValueOrNull(SirenAdRoll_Kodable, reader)
                "pre_roll" -> pre_roll = readValueOrNull(SirenAdRoll_Kodable, reader)
                "pause_roll" -> pause_roll = readValueOrNull(SirenAdRoll_Kodable, reader)
                "content_roll" -> content_roll = readValueOrNull(SirenAdRoll_Kodable, reader)
                "pre_pause_roll" -> pre_pause_roll = readValueOrNull(SirenAdRoll_Kodable, reader)
                "post_roll" -> post_roll = readValueOrNull(SirenAdRoll_Kodable, reader)
                /*unknown*/      else -> reader.skipValue()
            }
            reader.endValueIsolation(fieldDepth)
        }
        reader.readMapEnd()
        reader.endValueIsolation(depth)

        // The arguments are positional, so this order, not the order of the when branches, decides
        // which property each roll fills.
        return SirenAd(pre_roll, pause_roll, post_roll, mid_roll, pre_pause_roll, content_roll)
    }
}
