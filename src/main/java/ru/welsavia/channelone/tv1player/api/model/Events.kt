/*
 * Holds the event lists from a JSON payload read with Gson, keyed by each property's
 * SerializedName value rather than its Kotlin name. Every property is a nullable list of strings,
 * so a key missing from the JSON leaves that property null and callers must check before use.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Several JSON keys differ from their property names, such as "init_end" being read into
 * initComplete. Renaming a property is therefore harmless, but editing an annotation string
 * changes which key fills it.
 */
data class Events(
    @SerializedName("adserror")
    val adsError: List<String>?,
    @SerializedName("advert_click")
    val advertClick: List<String>?,
    @SerializedName("client_ad_block_end")
    val adBlockEnd: List<String>?,
    @SerializedName("client_ad_block_skip")
    val adBlockSkip: List<String>?,
    @SerializedName("client_creative_end")
    val creativeEnd: List<String>?,
    @SerializedName("ad_request_no_wrapper")
    val adRequestNoWrapper: List<String>?,
    @SerializedName("content_end")
    val contentEnd: List<String>?,
    @SerializedName("error")
    val error: List<String>?,
    @SerializedName("heartbeat")
    val heartbeat: List<String>?,
    @SerializedName("heartbeat_tns")
    val heartbeatTns: List<String>?,
    @SerializedName("init_end")
    val initComplete: List<String>?,
    @SerializedName("pause_end")
    val pauseEnd: List<String>?,
    @SerializedName("client_creative_start")
    val creativeStart: List<String>?,
    @SerializedName("client_blackout_start")
    val blackoutStart: List<String>?,
    @SerializedName("first_play_or_ad")
    val firstPlayOrAd: List<String>?,
    @SerializedName("stream_fail")
    val streamFail: List<String>?
)
