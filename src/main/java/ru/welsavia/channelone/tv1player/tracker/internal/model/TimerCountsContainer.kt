/*
 * Groups seven mutable atomic counters for how long the player spends in each state. A companion
 * factory builds a zeroed set, and clearTimers resets an existing one.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.concurrent.atomic.AtomicInteger

/**
 * Holder for timers that measure the duration of different player states.
 */
data class TimerCountsContainer(
    var initTime: AtomicInteger,
    var bufferingTime: AtomicInteger,
    var adTime: AtomicInteger,
    var pausedTime: AtomicInteger,
    var mainContentTime: AtomicInteger,
    var blackOutTime: AtomicInteger,
    var preparingTime: AtomicInteger
) {

    /**
     * Resets by swapping in fresh AtomicInteger objects rather than setting the old ones to zero.
     * Any code still holding an earlier counter reference keeps reading and updating that detached
     * object.
     */
    fun clearTimers() {
        initTime = AtomicInteger(0)
        bufferingTime = AtomicInteger(0)
        adTime = AtomicInteger(0)
        pausedTime = AtomicInteger(0)
        mainContentTime = AtomicInteger(0)
        blackOutTime = AtomicInteger(0)
        preparingTime = AtomicInteger(0)
    }

    companion object {
        @JvmStatic
        fun createNewContainer(): TimerCountsContainer {
            return TimerCountsContainer(
                initTime = AtomicInteger(0),
                bufferingTime = AtomicInteger(0),
                adTime = AtomicInteger(0),
                pausedTime = AtomicInteger(0),
                mainContentTime = AtomicInteger(0),
                blackOutTime = AtomicInteger(0),
                preparingTime = AtomicInteger(0)
            )
        }
    }
}
