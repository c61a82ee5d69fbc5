/*
 * Gson model pairing a nested AdList under "result" with single preroll, pauseroll and middleroll
 * URLs, each of which may be null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdvertStream(
    @SerializedName("result") val adList: AdList?,
    @SerializedName("m_preroll") val preRollUrl: String?,
    @SerializedName("m_pauseroll") val pauseRollUrl: String?,
    @SerializedName("m_middleroll") val midRollUrl: String? = null,
)
