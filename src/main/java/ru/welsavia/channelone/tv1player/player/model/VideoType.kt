package ru.welsavia.channelone.tv1player.player.model

/**
 * Stream format: MPDP is DRM-protected MPEG-DASH, MPD plain MPEG-DASH, HLS HTTP Live Streaming;
 * UNKNOWN lets the player infer the format from the URL.
 */
enum class VideoType {
    MPDP,
    MPD,
    HLS,
    UNKNOWN
}
