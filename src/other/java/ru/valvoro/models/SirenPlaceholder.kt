/*
 * Holds a string-to-string map read from a JSON object.
 */
package ru.valvoro.models

class SirenPlaceholder(
    val map: Map<String, String>
)
