package ru.welsavia.channelone.tv1player.player.model

/**
 * @param currentTimestamp is unix date in milliseconds. -1 for mark that currentTimestamp is illegal
 */
data class RestrictionData(val restrictions: List<Restriction>, val currentTimestamp: Long) {

    companion object {

        /**
         * Also used by the mapper for a missing restriction begin or end time.
         */
        const val ILLEGAL_TIMESTAMP = -1L

        fun createEmptyRestrictionData(): RestrictionData {
            return RestrictionData(restrictions = emptyList(), currentTimestamp = ILLEGAL_TIMESTAMP)
        }
    }

    /**
     * True only when both hold; a non-empty list with an illegal timestamp, or an empty list with
     * a real timestamp, is not empty.
     */
    fun isEmptyRestriction(): Boolean {
        return restrictions.isEmpty() && currentTimestamp == ILLEGAL_TIMESTAMP
    }
}
