package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.StringKodable

/**
 * Decodes a SirenAdItem from a JSON object; both fields are optional, so no property is asserted.
 */
object SirenAdItem_Kodable : IKodable<SirenAdItem> {

    override fun readValue(reader: JSONReader): SirenAdItem {
        // Outer isolation spans the whole object so the reader stays balanced if it fails mid-way.
        val isolationPosition2 = reader.beginValueIsolation()
        var item: String?
        var type: String?
        
        var _item: String? = null
        var _type: String? = null
        
        reader.readMapStart()
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            // Per-key isolation keeps a partially read value from leaking into the next key.
            val isolationPosition1 = reader.beginValueIsolation()
            
            when (key) {
                "item" -> _item = StringKodable.readValueOrNull(reader)
                "type" -> _type = StringKodable.readValueOrNull(reader)
                
                else -> {
                    // Unknown keys are skipped, so new server fields do not break parsing.
                    reader.skipValue()
                }
            }
            
            reader.endValueIsolation(isolationPosition1)
        }
        item = _item
        type = _type
        
        reader.readMapEnd()
        reader.endValueIsolation(isolationPosition2)

        val object1 =
            SirenAdItem(item, type)
        
        return object1
    }

}
