/*
 * Reads one JSON object into AdfoxParams. The loop fills nullable locals by key and skips unknown
 * keys, then all three are checked before construction, so the class defaults never apply.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import com.github.fluidsonic.fluid.json.withValueIsolation
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.IntKodable
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.utils.propertyAssert

/**
 *  Kodable binding for [AdfoxParams]
 */

private typealias O = AdfoxParams

internal object AdfoxParams_Kodable : IKodable<O> {

    override fun readValue(reader: JSONReader): O {

      @Suppress("RemoveRedundantQualifierName")
      var puid1: kotlin.Int? = null
      @Suppress("RemoveRedundantQualifierName")
      var puid2: kotlin.String? = null
      @Suppress("RemoveRedundantQualifierName")
      var puid3: kotlin.Int? = null

      reader.withValueIsolation {
        readMapStart()

        // nextToken is only peeked here. Each value is read in its own isolation block, and a
        // repeated key keeps the last value read.
        loop@while (nextToken != JSONToken.mapEnd) {
          val key = readMapKey()
          withValueIsolation {
            when (key) {
              "PUID1" -> { puid1 = IntKodable.readValueOrNull(this) }
              "PUID2" -> { puid2 = StringKodable.readValueOrNull(this) }
              "PUID3" -> { puid3 = IntKodable.readValueOrNull(this) }
              else -> skipValue()
            }
          }
        }

        readMapEnd()
      }

      // An absent key leaves its local null. Each local goes to propertyAssert with its JSON key
      // and class name before the !! unwraps below.
      propertyAssert(puid1, "PUID1", "ru.valvoro.models.AdfoxParams")
      propertyAssert(puid2, "PUID2", "ru.valvoro.models.AdfoxParams")
      propertyAssert(puid3, "PUID3", "ru.valvoro.models.AdfoxParams")

      return O(
          PUID1 = puid1!!,
          PUID2 = puid2!!,
          PUID3 = puid3!!
      )
  }
}
