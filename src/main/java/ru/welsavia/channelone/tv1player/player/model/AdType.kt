package ru.welsavia.channelone.tv1player.player.model

/**
 * Position of an ad block relative to the main content.
 */
enum class AdType {
    PREROLL,
    MIDROLL,
    PAUSEROLL,
    POSTROLL
}
