package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * A missing current_ts leaves the 0.0 default here, while missing restrictions arrive as null.
 */
data class RestrictionsResult(

    @SerializedName("current_ts")
    val currentTs: Double = 0.0,

    @SerializedName("restrictions")
    val restrictionApiModels: List<RestrictionApiModel>?

)
