/*
 * Decodes a SirenAdModel from a JSON object whose only used key is data, handed to
 * SirenData_Kodable, while every other key is skipped.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

object SirenAdModel_Kodable : IKodable<SirenAdModel> {

    override fun readValue(reader: JSONReader): SirenAdModel {
        val mapIsolation = reader.beginValueIsolation()
        var data: SirenData? = null
        
        reader.readMapStart()
        // An empty object ends the loop at once and then fails the check below.
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val valueIsolation = reader.beginValueIsolation()
            
            when (key) {
                "data" -> data = SirenData_Kodable.readValueOrNull(reader)
                
                else -> {
                    reader.skipValue()
                }
            }
            
            reader.endValueIsolation(valueIsolation)
        }
        reader.readMapEnd()
        reader.endValueIsolation(mapIsolation)
        // A missing or null data ends in an exception here or, failing that, at the !! below, so a
        // SirenAdModel is never built without data.
        propertyAssert(data, "data", "ru.valvoro.models.SirenAdModel")

        return SirenAdModel(data!!)
    }

}
