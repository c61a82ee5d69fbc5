/*
 * Reads a SirenPoint from a JSON object. It takes the point number and the nested placeholders
 * object, and skips any other key.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.DoubleKodable
import pro.sollarex.kodable.core.readValueOrNull

public object SirenPoint_Kodable : IKodable<SirenPoint> {
    
    override fun readValue(reader: JSONReader): SirenPoint {
        val mapIsolation = reader.beginValueIsolation()
        reader.readMapStart()
        var pointHolder: Double? = null
        var placeholdersHolder: SirenPlaceholder? = null
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val valueIsolation = reader.beginValueIsolation()
            // A repeated key overwrites the value read before it.
            when(key) {
                "point" -> pointHolder = DoubleKodable.readValueOrNull(reader)
                "placeholders" -> placeholdersHolder = SirenPlaceholder_Kodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
            reader.endValueIsolation(valueIsolation)
        }
        reader.readMapEnd()
        reader.endValueIsolation(mapIsolation)
        // No property is required here, so an empty object {} gives a SirenPoint with both fields
        // null.
        return SirenPoint(
            point = pointHolder,
            placeholders = placeholdersHolder
        )
    }
}
