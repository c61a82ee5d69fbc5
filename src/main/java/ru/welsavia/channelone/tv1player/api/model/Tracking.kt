/*
 * Gson model for tracking settings: optional events plus two heartbeat periods.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys leave events null and periods zero.
 */
data class Tracking(

    @SerializedName("events")
    val events: Events? = null,

    @SerializedName("heartbeat_period_sec")
    val heartbeatPeriodSec: Int = 0,

    @SerializedName("heartbeat_tns_period_sec")
    val heartbeatTnsPeriodSec: Int = 0

)
