/*
 * Holds a roll's urls, promo url, point and placeholder values, and builds the urls with
 * placeholders filled in once, on first use.
 */
package ru.valvoro.models

import kotlin.collections.emptyList
import kotlin.collections.emptyMap

class PointedRoll(
    private val urls: List<String> = emptyList(),
    val promoUrl: String? = null,
    val point: Double = 0.0,
    private val placeholders: Map<String, String> = emptyMap()
) {
    // Each $$$key$$$ marker in a url is replaced by its placeholder value
    val preparedUrls by lazy {
        // Matching ignores case, so a/$$$ID$$$ becomes a/7 when placeholder id maps to 7; entries
        // are applied one after another in map order.
        urls.map { url -> placeholders.entries.fold(url) { acc, entry -> acc.replace("\$\$\$${entry.key}\$\$\$", entry.value, true) } }
    }

    override fun toString(): String {
        // The two prependIndent calls indent every line by eight spaces in total.
        return """
            |PointedRoll:
            |   point: $point
            |   placeholders: $placeholders, 
            |   urls : size = ${urls.size}, $urls,
            |   promoUrl: $promoUrl
            """.trimMargin().prependIndent().prependIndent()
    }
}
