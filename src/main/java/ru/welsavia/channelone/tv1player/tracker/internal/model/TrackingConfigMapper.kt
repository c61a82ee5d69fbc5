/*
 * Converts the nullable Tracking configuration into an internal TrackingInfo and never returns
 * null. mapConfigToInfo is the entry point: it passes the events through mapEvents, which drops
 * empty URLs from each list, and turns heartbeat periods given in seconds into milliseconds. A
 * missing config, events object or URL list becomes an empty structure, and non-positive periods
 * become TrackingInfo.NOT_VALID_VALUE.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Events
import ru.welsavia.channelone.tv1player.api.model.Tracking

internal object TrackingConfigMapper {
    /**
     * Each event URL list is copied through filterNonEmpty, so EventsInfo receives only non-null
     * lists, and an absent list arrives as an empty one.
     */
    private fun mapEvents(events: Events?): EventsInfo {
        if (events == null) {
            return EventsInfo.createEmptyEventsInfo()
        }
        return EventsInfo(
            adsErrorTrackingUrls = events.adsError.filterNonEmpty(),
            advertClickTrackingUrls = events.advertClick.filterNonEmpty(),
            adBlockEndTrackingUrls = events.adBlockEnd.filterNonEmpty(),
            adBlockSkipTrackingUrls = events.adBlockSkip.filterNonEmpty(),
            creativeEndTrackingUrls = events.creativeEnd.filterNonEmpty(),
            adRequestNoWrapperTrackingUrls = events.adRequestNoWrapper.filterNonEmpty(),
            contentEndTrackingUrls = events.contentEnd.filterNonEmpty(),
            errorTrackingUrls = events.error.filterNonEmpty(),
            heartbeatTrackingUrls = events.heartbeat.filterNonEmpty(),
            heartbeatTnsTrackingUrls = events.heartbeatTns.filterNonEmpty(),
            initCompleteTrackingUrls = events.initComplete.filterNonEmpty(),
            pauseEndTrackingUrls = events.pauseEnd.filterNonEmpty(),
            startCreativeTrackingUrls = events.creativeStart.filterNonEmpty(),
            blackoutStartTrackingUrls = events.blackoutStart.filterNonEmpty(),
            firstPlayOrAdUrls = events.firstPlayOrAd.filterNonEmpty(),
            streamFailUrls = events.streamFail.filterNonEmpty()
        )
    }

    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        return when (trackingConfig) {
            // Without a config, both periods are NOT_VALID_VALUE. With a config, a
            // heartbeatPeriodSec of 0 or -5 also becomes NOT_VALID_VALUE, so callers test one
            // sentinel in both cases.
            null -> TrackingInfo(
                events = EventsInfo.createEmptyEventsInfo(),
                heartbeatPeriod = TrackingInfo.NOT_VALID_VALUE,
                heartbeatTnsPeriod = TrackingInfo.NOT_VALID_VALUE
            )
            else -> TrackingInfo(
                events = mapEvents(trackingConfig.events),
                heartbeatPeriod = trackingConfig.heartbeatPeriodSec.toMillis(),
                heartbeatTnsPeriod = trackingConfig.heartbeatTnsPeriodSec.toMillis()
            )
        }
    }

    /**
     * A null list gives an empty list; otherwise the result is a new list without empty strings,
     * e.g. ["u1", "", "u2"] becomes ["u1", "u2"].
     */
    private fun List<String>?.filterNonEmpty() = this?.filter { !it.isNullOrEmpty() } ?: emptyList()
    /**
     * Seconds become milliseconds, e.g. 30 gives 30000L; zero or negative periods map to
     * NOT_VALID_VALUE.
     */
    private fun Int.toMillis() = if (this <= 0) TrackingInfo.NOT_VALID_VALUE else 1000L * this
}
