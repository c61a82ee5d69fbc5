/*
 * Wraps the list of playlist items carried by SirenData.
 */
package ru.valvoro.models

class SirenPlaylist(
    val items: List<SirenPlaylistItem>
)
