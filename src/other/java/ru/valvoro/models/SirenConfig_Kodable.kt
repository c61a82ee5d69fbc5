/*
 * Decodes a JSON object into a SirenConfig by reading only the "ad" key through SirenAd_Kodable
 * and skipping every other key. An object without "ad" yields a config whose ad is null.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull

internal object SirenConfig_Kodable : IKodable<SirenConfig> {
    override fun readValue(reader: JSONReader): SirenConfig {
        val depth = reader.beginValueIsolation()
        reader.readMapStart()
        var ad: SirenAd? = null

        while (reader.nextToken != JSONToken.mapEnd) {
            val fieldName = reader.readMapKey()
            val fieldDepth = reader.beginValueIsolation()
            // Unknown keys are skipped, so extra fields in the payload do not stop decoding.
            when (fieldName) {
                "ad" -> ad = readValueOrNull(SirenAd_Kodable, reader)
                /*unknown*/      else -> reader.skipValue()
            }
            reader.endValueIsolation(fieldDepth)
        }
        reader.readMapEnd()
        reader.endValueIsolation(depth)

        return SirenConfig(ad)
    }
}
