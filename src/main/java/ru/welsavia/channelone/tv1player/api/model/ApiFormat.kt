package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Shape of the stream list answer. CHANNEL_ONE lists "items" keyed by MIME-style stream types,
 * CTC lists "hls", "mpd" and "mpdp" arrays. Gson reads the remote config's streams_api_format
 * by the names below.
 */
enum class ApiFormat {
    @SerializedName("channel_one")
    CHANNEL_ONE,

    @SerializedName("ctc")
    CTC
}
