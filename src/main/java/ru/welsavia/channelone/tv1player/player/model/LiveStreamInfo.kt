/*
 * Carries a live stream's country and geo, its HLS, MPD and MPDP playlist lists, and its pre-,
 * pause- and mid-roll lists; only the three playlist lists are non-null.
 */
package ru.welsavia.channelone.tv1player.player.model

data class LiveStreamInfo(
        val country: String?,
        val geo: String?,
        val liveHlsStreamPlaylist: List<String>,
        val liveMpdStreamPlaylist: List<String>,
        val liveMpdpStreamPlaylist: List<String>,
        val preRollUrl: List<String>?,
        val pauseRollUrl: List<String>?,
        val midRollUrl: List<String>?
)
