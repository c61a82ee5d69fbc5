/*
 * Group of points, where a null points list is stored as empty.
 */
package ru.valvoro.models

class SirenPlaylistRoll(
    points: List<SirenPoint>? = null
) {
    val points: List<SirenPoint> = points ?: emptyList()
}
