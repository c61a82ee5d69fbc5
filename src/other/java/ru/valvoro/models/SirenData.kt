/*
 * Pairs a decoded config with its playlist, and neither may be null.
 */
package ru.valvoro.models

class SirenData(
    val config: SirenConfig,
    val playlist: SirenPlaylist
)
