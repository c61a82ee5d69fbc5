/*
 * Reads one JSON object into AdvPoint by key and skips unknown keys. point and type must be
 * present, while placeholders may stay null.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import com.github.fluidsonic.fluid.json.withValueIsolation
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.DoubleKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

/**
 *  Kodable binding for [AdvPoint]
 */

private typealias O = AdvPoint

internal object AdvPoint_Kodable : IKodable<O> {

    override fun readValue(reader: JSONReader): O {

      @Suppress("RemoveRedundantQualifierName")
      var point: kotlin.Double? = null
      @Suppress("RemoveRedundantQualifierName")
      var type: ru.valvoro.models.RollType? = null
      @Suppress("RemoveRedundantQualifierName")
      var placeholders: ru.valvoro.models.Placeholder? = null

      reader.withValueIsolation {
        readMapStart()

        loop@while (nextToken != JSONToken.mapEnd) {
          val key = readMapKey()
          withValueIsolation {
            // Placeholder and RollType values use their own Kodable objects, and point uses the
            // library Double reader. A repeated key keeps the last value.
            when (key) {
              "placeholders" -> { placeholders = Placeholder_Kodable.readValueOrNull(this) }
              "point" -> { point = DoubleKodable.readValueOrNull(this) }
              "type" -> { type = RollType_Kodable.readValueOrNull(this) }
              else -> skipValue()
            }
          }
        }

        readMapEnd()
      }

      // Only point and type are asserted. Because the !! below needs a value read from JSON, the
      // class defaults 0.0 and midroll never apply here.
      propertyAssert(point, "point", "ru.valvoro.models.AdvPoint")
      propertyAssert(type, "type", "ru.valvoro.models.AdvPoint")

      return O(
          point = point!!,
          type = type!!,
          placeholders = placeholders
      )
  }
}
