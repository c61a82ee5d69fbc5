/*
 * Holds one restriction entry that Gson reads from the restrictions list of a RestrictionsResult,
 * mapping snake_case JSON keys through SerializedName.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any key missing from the JSON arrives as null.
 */
data class RestrictionApiModel(
    @SerializedName("begin_ts") val beginTs: Double?,
    @SerializedName("end_ts") val endTs: Double?,
    @SerializedName("allowed_countries") val allowedCountries: List<String>?,
    @SerializedName("allowed_geo") val allowedGeo: List<String>?,
    @SerializedName("forbidden_countries") val forbiddenCountries: List<String>?,
    @SerializedName("forbidden_geo") val forbiddenGeo: List<String>?,
    @SerializedName("broadcasting_allowed") val broadcastingAllowed: Boolean?
)
