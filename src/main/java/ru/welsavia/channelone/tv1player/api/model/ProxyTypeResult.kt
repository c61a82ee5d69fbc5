/*
 * Gson fills these fields from keys block_user and ip; either stays null when its key is absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ProxyTypeResult(
        @field:SerializedName("block_user") val blockUser: Boolean?,
        @field:SerializedName("ip") val ip: String?
)
