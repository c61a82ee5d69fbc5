/*
 * Playlist entry with optional rolls, where null streams are stored as empty.
 */
package ru.valvoro.models

class SirenPlaylistItem(
    val midrolls: SirenPlaylistRoll?,
    val contentrolls: SirenPlaylistRoll?,
    streams: List<SirenStream>? = null
) {
    val streams: List<SirenStream> = streams ?: emptyList()
}
