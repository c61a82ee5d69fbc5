/*
 * Gson model of an ad schedule: the list under "adverts", which may be null, plus a last
 * timestamp.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjectSchedule(
    @SerializedName("adverts") val adInjections: List<AdInjection>?,
    @SerializedName("last_timestamp") val lastTimestamp: Double
)
