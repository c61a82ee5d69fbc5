/*
 * Decodes an HssAdModel from a JSON object token by token and fills each field by its key, leaving
 * absent keys null. Unknown keys are skipped, and a repeated key keeps the last value read.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.readValueOrNull

object HssAdModel_Kodable : IKodable<HssAdModel> {
    override fun readValue(reader: JSONReader): HssAdModel {
        val isolation = reader.beginValueIsolation()
        reader.readMapStart()

        var adFoxParams: AdfoxParams? = null
        var midrolls: Midrolls? = null
        var advertisement: Advertisement? = null
        var points: String? = null
        var advPoints: List<AdvPoint>? = null
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            // Each value gets its own isolation scope, begun after its key and ended once the
            // branch has read or skipped it.
            val valueIsolation = reader.beginValueIsolation()

            when (key) {
                "adfox_params" -> adFoxParams = AdfoxParams_Kodable.readValueOrNull(reader)
                "midrolls" -> midrolls = Midrolls_Kodable.readValueOrNull(reader)
                "advertisement" -> advertisement = Advertisement_Kodable.readValueOrNull(reader)
                "points" -> points = StringKodable.readValueOrNull(reader)
                "adv_points" -> advPoints = AdvPoint_Kodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
            reader.endValueIsolation(valueIsolation)
        }
        // The map end is read before the outer isolation begun at the top is ended.
        reader.readMapEnd()
        reader.endValueIsolation(isolation)
        return HssAdModel(adFoxParams, midrolls, advertisement, points, advPoints)
    }
}
