/*
 * Pairs an event name with its tracking URL; cookie sending defaults to off and the user agent to
 * null.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

internal data class ValvoroTrackingHolder(
    val eventName: String,
    val trackingUrl: String,
    val trackingSendCookie: Boolean = false,
    val userAgent: String? = null,
)
