package ru.welsavia.channelone.tv1player.player.model

/**
 * @param beginTs is unix date in milliseconds
 * @param endTs is unix date in milliseconds
 * @param broadcastingAllowed is false when restriction is unknown
 */
data class Restriction(
    val beginTs: Long = 0L,
    val endTs: Long = 0L,
    val allowedCountries: List<String>,
    val allowedGeo: List<String>,
    val forbiddenCountries: List<String>,
    val forbiddenGeo: List<String>,
    val broadcastingAllowed: Boolean = false
) {
    companion object {

        /**
         * Keeps the list empty when mapped from a null API model, so that case still has a
         * non-null value.
         */
        @JvmStatic
        fun createEmptyRestriction(): Restriction {
            // Every other field keeps its default: both timestamps 0 and broadcastingAllowed
            // false, so this restriction never allows broadcasting.
            return Restriction(
                allowedCountries = ArrayList(), allowedGeo = ArrayList(),
                forbiddenCountries = ArrayList(), forbiddenGeo = ArrayList()
            )
        }
    }
}
