/*
 * Read-only roll URLs and an optional promo URL. toString prints them, with the URL count, as a
 * margin-trimmed block indented twice.
 */
package ru.valvoro.models

class BasicRoll(
    val urls: List<String> = listOf(),
    val promoUrl: String? = null
) {
    override fun toString(): String {
        return """
            |BasicRoll:
            |   urls : size = ${urls.size}, ${urls} 
            |   promoUrl: ${promoUrl}
            """.trimMargin().prependIndent().prependIndent()
    }
}
