/*
 * Reads a JSON object into Advertisement, mapping snake_case keys such as pre_roll to the six Roll
 * slots through RollKodable and skipping any other key. No property is asserted, so an empty
 * object {} yields an Advertisement with all six slots null.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import com.github.fluidsonic.fluid.json.withValueIsolation
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull

/**
 *  Kodable binding for [Advertisement]
 */

private typealias O = Advertisement

internal object Advertisement_Kodable : IKodable<O> {

    override fun readValue(reader: JSONReader): O {

      @Suppress("RemoveRedundantQualifierName")
      var preRoll: ru.valvoro.models.Roll? = null
      @Suppress("RemoveRedundantQualifierName")
      var pauseRoll: ru.valvoro.models.Roll? = null
      @Suppress("RemoveRedundantQualifierName")
      var postRoll: ru.valvoro.models.Roll? = null
      @Suppress("RemoveRedundantQualifierName")
      var midRoll: ru.valvoro.models.Roll? = null
      @Suppress("RemoveRedundantQualifierName")
      var prePauseRoll: ru.valvoro.models.Roll? = null
      @Suppress("RemoveRedundantQualifierName")
      var contentRoll: ru.valvoro.models.Roll? = null

      reader.withValueIsolation {
        readMapStart()

        // The loop peeks nextToken without consuming it and runs until the map ends, reading each
        // value in its own isolation block. A key seen twice keeps the later Roll.
        loop@while (nextToken != JSONToken.mapEnd) {
          val key = readMapKey()
          withValueIsolation {
            when (key) {
              "pre_roll" -> { preRoll = RollKodable.readValueOrNull(this) }
              "pause_roll" -> { pauseRoll = RollKodable.readValueOrNull(this) }
              "post_roll" -> { postRoll = RollKodable.readValueOrNull(this) }
              "mid_roll" -> { midRoll = RollKodable.readValueOrNull(this) }
              "pre_pause_roll" -> { prePauseRoll = RollKodable.readValueOrNull(this) }
              "content_roll" -> { contentRoll = RollKodable.readValueOrNull(this) }
              else -> skipValue()
            }
          }
        }

        readMapEnd()
      }

      // Every slot is passed through as read, so a slot whose key was missing or read as null
      // stays null.
      return O(
          preRoll= preRoll,
          pauseRoll = pauseRoll,
          postRoll = postRoll,
          midRoll = midRoll,
          prePauseRoll = prePauseRoll,
          contentRoll = contentRoll
      )
  }
}
