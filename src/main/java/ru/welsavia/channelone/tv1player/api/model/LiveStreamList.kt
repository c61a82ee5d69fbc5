/*
 * Gson reads a live stream response into this class: country and geo strings, an items array, and
 * string lists under the keys hls, mpd, mpdp, m3u8p and hds.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches items by its property name, because it has no SerializedName; any key missing from
 * the JSON leaves its field null.
 */
data class LiveStreamList(
        @field:SerializedName("country") val country: String?,
        @field:SerializedName("geo") val geo: String?,
        var items: Array<Item>?,
        @field:SerializedName("hls") var hls: List<String>?,
        @field:SerializedName("mpd") var mpd: List<String>?,
        @field:SerializedName("mpdp") var mpdp: List<String>?,
        @field:SerializedName("m3u8p") var m3u8p: List<String>?,
        @field:SerializedName("hds") var hds: List<String>?
)
