package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

/**
 * Decodes the top-level SirenAdModel; "data" is the only required key.
 */
object SirenAdModel_Kodable : IKodable<SirenAdModel> {

    override fun readValue(reader: JSONReader): SirenAdModel {
        // Outer isolation spans the whole object so a failure leaves the reader consistent.
        val isolationPosition2 = reader.beginValueIsolation()
        var data: SirenData?
        
        var _data: SirenData? = null
        
        reader.readMapStart()
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val isolationPosition1 = reader.beginValueIsolation()
            
            when (key) {
                "data" -> _data = SirenData_Kodable.readValueOrNull(reader)
                
                else -> {
                    // Unknown top-level keys are skipped, not treated as errors.
                    reader.skipValue()
                }
            }
            
            reader.endValueIsolation(isolationPosition1)
        }
        data = _data
        
        reader.readMapEnd()
        reader.endValueIsolation(isolationPosition2)
        // Fails with the property and class names when "data" is absent or null, so the !! below
        // cannot throw.
        propertyAssert(data, "data", "ru.valvoro.models.SirenAdModel")

        val object1 =
            SirenAdModel(data!!)
        
        return object1
    }

}
