/*
 * Pairs a geo value with a country string.
 */
package ru.welsavia.channelone.tv1player.player.model

data class GeoInfo(
    val geo: String,
    val country: String
) {
    companion object {
        const val NO_DATA = "no_data"
        /**
         * Both fields are set to the NO_DATA marker rather than left null or empty.
         */
        fun createEmptyGeoInfo(): GeoInfo {
            return GeoInfo(
                NO_DATA,
                NO_DATA
            )
        }
    }
}
