/*
 * Pairs a BasicRoll with a limit, default Int.MAX_VALUE. toString indents the roll's text once
 * more.
 */
package ru.valvoro.models

class BasicRollDescription(
    val rollData: BasicRoll = BasicRoll(),
    val limit: Int = Int.MAX_VALUE
) {
    override fun toString(): String {
        return """
            |limit: $limit
            |rollData: 
            |$rollData
            """.trimMargin().prependIndent()
    }
}
