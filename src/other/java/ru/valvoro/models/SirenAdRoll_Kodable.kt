/*
 * Decodes a SirenAdRoll from a JSON object, reading items as a list through
 * SirenAdItem_Kodable.list and params through SirenAdRollParams_Kodable, and skipping any other
 * key. Both keys are required: the object must hold non-null params and items before a roll is
 * built.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

object SirenAdRoll_Kodable : IKodable<SirenAdRoll> {

    override fun readValue(reader: JSONReader): SirenAdRoll {
        val mapIsolation = reader.beginValueIsolation()
        var items: List<SirenAdItem>? = null
        var params: SirenAdRollParams? = null
        
        reader.readMapStart()
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val valueIsolation = reader.beginValueIsolation()
            
            when (key) {
                "items" -> items = SirenAdItem_Kodable.list.readValueOrNull(reader)
                "params" -> params = SirenAdRollParams_Kodable.readValueOrNull(reader)
                
                else -> {
                    reader.skipValue()
                }
            }
            
            reader.endValueIsolation(valueIsolation)
        }
        reader.readMapEnd()
        reader.endValueIsolation(mapIsolation)
        // params is checked before items, so when both are missing the error names params; either
        // missing one throws here or at the !! below.
        propertyAssert(params, "params", "ru.valvoro.models.SirenAdRoll")
        propertyAssert(items, "items", "ru.valvoro.models.SirenAdRoll")

        return SirenAdRoll(params!!, items!!)
    }

}
