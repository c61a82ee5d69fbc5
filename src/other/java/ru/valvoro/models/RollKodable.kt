/*
 * Decodes a Roll from either a bare JSON string or an object. A string gives a one-url roll. In an
 * object, promo_url becomes the promo and the remaining values supply the urls in key order.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONWriter
import com.github.fluidsonic.fluid.json.readMap
import pro.sollarex.kodable.core.IKodable
import kotlin.comparisons.naturalOrder

object RollKodable : IKodable<Roll> {

    /**
     * Orders keys by length and then alphabetically, so "content2" (8 characters) comes before
     * "content10" (9 characters).
     */
    private val urlOrder = compareBy<String> { it.length }.then(naturalOrder())

    override fun readValue(reader: JSONReader): Roll {
        return try {
            val url = reader.readString()
            Roll(listOf(url), null)
        } catch (e: Exception) {
            // This branch runs when readString throws for any reason, and the value is then read
            // as an object.
            val source = reader.readMap().toMutableMap()
            val promo = source["promo_url"]
            source.remove("promo_url")
            // A key may hold one url or an array of urls.
            @Suppress("UNCHECKED_CAST")
            val urls = source.toSortedMap(urlOrder).values.flatMap { it as? List<*> ?: listOf(it) } as List<String>
            // A promo_url that is absent or not a string becomes null.
            Roll(urls, promo as? String)
        }
    }

    override fun writeValue(writer: JSONWriter, instance: Roll) {
    }
}
