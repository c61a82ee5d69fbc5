/*
 * Decodes a JSON object into Midrolls. It reads key by key, stores recognised snake_case keys in
 * local variables and skips any other key. Each isolation opened with beginValueIsolation is
 * closed by endValueIsolation with the same depth, for the whole object and for every entry.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.readValueOrNull
import pro.sollarex.kodable.core.defaults.DoubleKodable
import pro.sollarex.kodable.core.defaults.IntKodable

object Midrolls_Kodable : IKodable<Midrolls> {
    override fun readValue(reader: JSONReader): Midrolls {
        val depth = reader.beginValueIsolation()
        reader.readMapStart()

        // Locals start as null and all six are passed to the constructor, so a key missing from
        // the JSON yields null rather than the constructor's zero default.
        var startTime: Double? = null
        var maxMidrolls: Int? = null
        var freqTime: Double? = null
        var freqPoints: Double? = null
        var skipAdv: Double? = null
        var points: List<Double>? = null

        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            // Each entry's value gets its own isolation, which is closed after the when whether
            // the key was decoded or skipped.
            val elementDepth = reader.beginValueIsolation()
            when (key) {
                "start_time" -> startTime = DoubleKodable.readValueOrNull(reader)
                "points" -> points = DoubleKodable.list.readValueOrNull(reader)
                "max_midrolls" -> maxMidrolls = IntKodable.readValueOrNull(reader)
                "freq_points" -> freqPoints = DoubleKodable.readValueOrNull(reader)
                "freq_time" -> freqTime = DoubleKodable.readValueOrNull(reader)
                "skip_adv" -> skipAdv = DoubleKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
            reader.endValueIsolation(elementDepth)
        }

        // The map end is read before the outer isolation is closed, pairing with the readMapStart
        // above.
        reader.readMapEnd()
        reader.endValueIsolation(depth)

        return Midrolls(
            startTime = startTime,
            freqTime = freqTime,
            freqPoints = freqPoints,
            maxMidrolls = maxMidrolls,
            skipAdv = skipAdv,
            points = points
        )
    }
}
