/*
 * Gson wraps the JSON result object here; the field stays null if that object is missing.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ProxyTypeItem(
        @field:SerializedName("result") val proxyTypeResult: ProxyTypeResult?
)
