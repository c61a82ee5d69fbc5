/*
 * Decodes SirenAdRollParams from a JSON object, reading limiter as an Int and type as a String,
 * each allowing null, and skipping all other keys. Both fields are optional, so an empty object
 * yields params with null type and limiter, which SirenAdModel turns into an Int.MAX_VALUE limit.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.IntKodable
import pro.sollarex.kodable.core.defaults.StringKodable

object SirenAdRollParams_Kodable : IKodable<SirenAdRollParams> {

    override fun readValue(reader: JSONReader): SirenAdRollParams {
        val mapIsolation = reader.beginValueIsolation()
        var limiter: Int? = null
        var type: String? = null
        
        reader.readMapStart()
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val valueIsolation = reader.beginValueIsolation()
            
            when (key) {
                "limiter" -> limiter = IntKodable.readValueOrNull(reader)
                "type" -> type = StringKodable.readValueOrNull(reader)
                
                else -> {
                    reader.skipValue()
                }
            }
            
            reader.endValueIsolation(valueIsolation)
        }
        reader.readMapEnd()
        reader.endValueIsolation(mapIsolation)

        // The constructor takes type before limiter, unlike the order of the locals above.
        return SirenAdRollParams(type, limiter)
    }

}
