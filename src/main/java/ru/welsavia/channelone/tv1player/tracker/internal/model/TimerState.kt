package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * Player state whose time TimeCountsResolver is counting.
 */
enum class TimerState {
    CREATED,
    INIT,
    PREPARING,
    BUFFERING,
    PAUSED,
    AD,
    MAIN_CONTENT,
    BLACKOUT,
    NULL
}
