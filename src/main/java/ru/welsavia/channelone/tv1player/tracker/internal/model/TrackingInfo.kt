/*
 * Tracking settings with heartbeat periods in milliseconds, where NOT_VALID_VALUE (-1) marks an
 * unusable period.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

data class TrackingInfo(
    val events: EventsInfo,
    val heartbeatPeriod: Long,
    val heartbeatTnsPeriod: Long
) {
    companion object {
        const val NOT_VALID_VALUE = -1L
    }
}
