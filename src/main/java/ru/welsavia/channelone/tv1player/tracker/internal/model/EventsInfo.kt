/*
 * Holds the tracking URLs for each player and ad event, with one list per event kind. The
 * companion factory builds an instance in which all sixteen lists are empty.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

data class EventsInfo(
    val adsErrorTrackingUrls: List<String>,
    val advertClickTrackingUrls: List<String>,
    val adBlockEndTrackingUrls: List<String>,
    val adBlockSkipTrackingUrls: List<String>,
    val creativeEndTrackingUrls: List<String>,
    val adRequestNoWrapperTrackingUrls: List<String>,
    val contentEndTrackingUrls: List<String>,
    val errorTrackingUrls: List<String>,
    val heartbeatTrackingUrls: List<String>,
    val heartbeatTnsTrackingUrls: List<String>,
    val initCompleteTrackingUrls: List<String>,
    val pauseEndTrackingUrls: List<String>,
    val startCreativeTrackingUrls: List<String>,
    val blackoutStartTrackingUrls: List<String>,
    val firstPlayOrAdUrls: List<String>,
    val streamFailUrls: List<String>
) {
    companion object {
        /**
         * Each argument is a separate new ArrayList in constructor order, so no two fields share a
         * list instance.
         */
        fun createEmptyEventsInfo() = EventsInfo(
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList()
        )
    }
}
