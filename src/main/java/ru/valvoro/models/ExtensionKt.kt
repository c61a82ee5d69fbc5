@file:JvmName("ExtensionKt")

package ru.valvoro.models

/**
 * Blank input gives null, but more than three parts gives 0.0; a non-numeric part throws
 * NumberFormatException.
 */
fun String.timeInterval(): Double? {
    if (isBlank()) return null
    return split(":")
        .reversed()
        .takeIf { it.count() <= 3 }
        ?.let { // 00:30:00 - reversed to seconds first >> 30m = 1800
            // [0] - secs, [1] - mins * 60, [2] - hours * 60 * 60
            val multipliers = arrayOf(1.0, 60.0, 60.0 * 60.0)

            it.indices.fold(0.0) { acc, i ->
                acc + ( it[i].toDouble() * multipliers[i] )
            }
        } ?: 0.0
}

/**
 * Matching is exact and case-sensitive; "TRUE" or " 1" give false.
 */
fun String.toBool(): Boolean {
    return this == "1" || this == "true" || this == "yes"
}
