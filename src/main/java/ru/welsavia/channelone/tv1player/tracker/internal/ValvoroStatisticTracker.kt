/*
 * Reports player events as tracking requests. Each callback builds a MustacheContainer named after
 * its event and calls refreshTime on it. Where needed it adds the ad position, an error title or
 * the timer counts, then sends the container to every URL template of that event from
 * TrackingInfo. sendUrls fills each template through the shared MustacheResolver, whose timestamp
 * and blackout values apply to all later requests. It then passes each result to
 * ValvoroTrackingNetworkClient. Timer counts come from the TimeCountsResolver this class owns, and
 * reading them resets them.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.exceptions.StreamException
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder

/**
 * trackingInfo is public because HeartbeatTracker reads its heartbeat periods from it.
 */
class ValvoroStatisticTracker(val trackingInfo: TrackingInfo) : ValvoroStatiscticCallbacks {

    private val mustacheResolver = MustacheResolver()
    /**
     * Created with the tracker and begins in INIT state; getTrackerTimerStateChanger hands out
     * this same instance, so player state changes drive the counts reported here.
     */
    private val timeCountsResolver = TimeCountsResolver()

    fun getTrackerTimerStateChanger(): TrackerTimerStateChanger = timeCountsResolver

    private fun createContainer(eventName: String): MustacheContainer {
        return MustacheContainer().apply {
            setEventName(eventName)
            refreshTime()
        }
    }

    override fun adSlotEnd(type: AdType) {
        createContainer("client_ad_block_end")
            .apply {
                setAdPosition(type)
                // Reading the timers zeroes them, so each event carries only the seconds since the
                // previous timed event. For example, a heartbeat at 30 seconds of main content
                // followed by this event 5 seconds later reports 5.
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.adBlockEndTrackingUrls, it) }
    }

    override fun advertClick(type: AdType) {
        createContainer("advert_click")
            .apply {
                setAdPosition(type)
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.advertClickTrackingUrls, it) }
    }

    override fun blackoutStart() {
        createContainer("client_blackout_start")
            .apply {
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.blackoutStartTrackingUrls, it) }
    }

    override fun creativeEnd(type: AdType) {
        createContainer("client_creative_end")
            .apply {
                setAdPosition(type)
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.creativeEndTrackingUrls, it) }
    }

    override fun creativeError(type: AdType, error: Throwable) {
        // Error and request events skip setTimers, so their counts keep building up until the next
        // timed event.
        createContainer("adserror")
            .apply {
                setErrorTitle(error)
                setAdPosition(type)
            }
            .let { sendUrls(trackingInfo.events.adsErrorTrackingUrls, it) }
    }

    override fun creativeRequest(type: AdType) {
        createContainer("ad_request_no_wrapper")
            .apply {
                setAdPosition(type)
            }
            .let { sendUrls(trackingInfo.events.adRequestNoWrapperTrackingUrls, it) }
    }

    override fun creativeSkip(type: AdType) {
        createContainer("client_ad_block_skip")
            .apply {
                setAdPosition(type)
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.adBlockSkipTrackingUrls, it) }
    }

    override fun creativeStart(type: AdType) {
        createContainer("client_creative_start")
            .apply {
                setAdPosition(type)
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.startCreativeTrackingUrls, it) }
    }

    override fun firstPlayOrAd() {
        createContainer("first_play_or_ad")
            .apply {
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.firstPlayOrAdUrls, it) }
    }

    override fun heartbeat() {
        createContainer("heartbeat")
            .apply {
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.heartbeatTrackingUrls, it) }
    }

    override fun heartbeatTns() {
        // No timers here either: the TNS heartbeat does not reset the counts that the regular
        // heartbeat reports.
        createContainer("heartbeat_tns")
            .let { sendUrls(trackingInfo.events.heartbeatTnsTrackingUrls, it) }
    }

    override fun mainContentEnd() {
        createContainer("content_end")
            .apply {
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.contentEndTrackingUrls, it) }
    }

    override fun mainContentError(error: Throwable?) {
        createContainer("error")
            .apply {
                // A null error is reported with a placeholder StreamException, so setErrorTitle
                // always gets a Throwable.
                setErrorTitle(error ?: StreamException("Unknown stream exception"))
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.errorTrackingUrls, it) }
    }

    override fun mainContentPauseEnd() {
        createContainer("pause_end")
            .apply {
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.pauseEndTrackingUrls, it) }
    }

    override fun playerInitComplete() {
        createContainer("init_end")
            .apply {
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.initCompleteTrackingUrls, it) }
    }

    fun setActualTimestamp(timestamp: Long) {
        // Converts milliseconds to whole seconds by integer division, so 1_700_999 gives "1700";
        // zero or negative values leave the previous timestamp in place.
        if (timestamp > 0) mustacheResolver.setTimestampMustache((timestamp / 1000).toString())
    }

    fun setBlackoutFlag(flag: StreamType) {
        // Stored in the resolver, so it affects every URL built after this call, not the ones
        // already sent.
        mustacheResolver.setWasBlackoutedMustache(flag)
    }

    override fun streamFail() {
        createContainer("stream_fail")
            .apply {
                setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
            }
            .let { sendUrls(trackingInfo.events.streamFailUrls, it) }
    }

    private fun sendEvent(trackingUrl: String, eventName: String) {
        // Each resolved URL goes to trackEvent separately, wrapped with the event name.
        ValvoroTrackingHolder(eventName, trackingUrl)
            .let { ValvoroTrackingNetworkClient.trackEvent(it) }
    }

    private fun sendUrls(urls: List<String>, container: MustacheContainer) {
        urls
            .forEach { sendEvent(mustacheResolver.createValidUrl(container, it), container.eventName) }
    }
}
