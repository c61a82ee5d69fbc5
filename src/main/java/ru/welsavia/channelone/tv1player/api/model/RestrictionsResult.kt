package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * A missing current_ts leaves the 0f default here, while missing restrictions arrive as null.
 */
data class RestrictionsResult(

    @SerializedName("current_ts")
    val currentTs: Float = 0f,

    @SerializedName("restrictions")
    val restrictionApiModels: List<RestrictionApiModel>?

)
