/*
 * Holds the optional ad settings decoded from a config JSON object.
 */
package ru.valvoro.models

class SirenConfig(
    val ad: SirenAd?
)
