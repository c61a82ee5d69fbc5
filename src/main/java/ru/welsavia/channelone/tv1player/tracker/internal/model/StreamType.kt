/*
 * String codes that MustacheResolver writes into the WAS_BLACKOUTED placeholder.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

enum class StreamType(val value: String) {
    MAIN_VIDEO("0"),
    BLACKOUT("1")
}
