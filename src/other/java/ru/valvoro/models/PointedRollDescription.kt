/*
 * Holds a list of PointedRoll entries and a limit that defaults to Int.MAX_VALUE.
 */
package ru.valvoro.models

import kotlin.collections.emptyList

class PointedRollDescription(val rollData: List<PointedRoll> = emptyList(), val limit: Int = Int.MAX_VALUE) {
    /**
     * Prints the limit, the size and one roll per line, trims the margins and indents the whole
     * block.
     */
    override fun toString(): String {
        return """
            |limit: $limit
            |size: ${rollData.size}, rollData: 
            |${rollData.joinToString("\n")}
            """.trimMargin().prependIndent()
    }
}
