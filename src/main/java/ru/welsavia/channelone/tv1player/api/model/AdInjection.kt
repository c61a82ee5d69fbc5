/*
 * Gson model of one ad slot. Its nullable begin, end and duration values are exposed with 0.0 in
 * place of null and checked against a playback timestamp.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjection(
    // start of the advertisement
    @SerializedName("begin") private val startTimestamp: Double?,
    // end of the advertisement
    @SerializedName("end") private val endTimestamp: Double?,
    // advertisement duration
    @SerializedName("duration") private var duration: Double?
) {
    val adInjectionDuration: Double get() = duration ?: 0.0
    val adInjectionEndTimestamp: Double get() = endTimestamp ?: 0.0
    val adInjectionStartTimestamp: Double get() = startTimestamp ?: 0.0

    /**
     * Half-open window: with begin 10.0 and end 40.0, the timestamps 10.0 up to 39.9 match and
     * 40.0 does not. A missing end, read as 0.0, matches no non-negative timestamp.
     */
    fun isValid(timestamp: Double) = adInjectionEndTimestamp > timestamp && adInjectionStartTimestamp <= timestamp
}
