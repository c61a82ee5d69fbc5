/*
 * Decodes one SirenAdItem from a JSON object by reading keys in a loop until the map ends. The
 * keys item and type fill local variables, each read allowing null, and any other key is skipped,
 * so unknown fields and any key order are accepted. Neither field is required, so a missing key
 * leaves it null.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.StringKodable

object SirenAdItem_Kodable : IKodable<SirenAdItem> {

    override fun readValue(reader: JSONReader): SirenAdItem {
        val mapIsolation = reader.beginValueIsolation()
        var item: String? = null
        var type: String? = null
        
        reader.readMapStart()
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val valueIsolation = reader.beginValueIsolation()
            
            // A repeated key overwrites the earlier value, so the last one wins.
            when (key) {
                "item" -> item = StringKodable.readValueOrNull(reader)
                "type" -> type = StringKodable.readValueOrNull(reader)
                
                else -> {
                    reader.skipValue()
                }
            }
            
            reader.endValueIsolation(valueIsolation)
        }
        reader.readMapEnd()
        reader.endValueIsolation(mapIsolation)

        return SirenAdItem(item, type)
    }

}
