/*
 * Plays VAST ads from the ad SDK's AdViewer in four slots (preroll, midroll, pauseroll, postroll)
 * on top of the shared ValvoroTVPlayer base. The init methods build one queue of viewers per slot
 * from URL lists. A tryShow method then starts a chain: it plays one viewer on a background
 * coroutine, switches to the main dispatcher and polls the next, until an empty poll calls that
 * slot's finish method. Per-type processing and overlay listeners, attached in createAdSettings,
 * turn SDK events into tracker calls, completion callbacks and player-state changes. Polling
 * drains a queue, so the init methods must run before each slot; the midroll and pauseroll finish
 * paths refill their own queues.
 */
package ru.welsavia.channelone.tv1player.player

import android.view.ViewGroup
import com.google.android.exoplayer2.ui.PlayerView
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.view.AdSDKVastViewOverlay
import ru.valvoro.ctc_android_adsdk.view.OverlayTrackingListener
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative

internal class ModernValvoroTVPlayer(adVideoPanel: AdVideoPanel, videoPanel: VideoPanel, urlType: ValvoroPlayerMetaInfo.UrlType, userAgent: String, valvoroTrackerCallbacks: ValvoroStatiscticCallbacks?, private val parentView: ViewGroup, mainVideoContainer: PlayerView) :
    ValvoroTVPlayer(adVideoPanel, videoPanel, urlType, userAgent, mainVideoContainer, valvoroTrackerCallbacks) {

    /**
     * One queue per slot; poll returns null once a queue is empty, and that null is what ends each
     * play chain.
     */
    private val prerollQueue: Queue<AdViewer> = ConcurrentLinkedQueue()
    private val midrollQueue: Queue<AdViewer> = ConcurrentLinkedQueue()
    private val pauserollQueue: Queue<AdViewer> = ConcurrentLinkedQueue()
    private val postrollQueue: Queue<AdViewer> = ConcurrentLinkedQueue()
    /**
     * Set by the midroll processing listener after each midroll is processed, and read in
     * showMidRollIfNeed to decide whether the prepared midroll plays or is skipped.
     */
    private var canPlayMidRoll = true


    private fun playPreRoll(viewer: AdViewer?, autoPlay: Boolean) {
        if (viewer != null) {
            // The ad plays on a GlobalScope coroutine, so the caller returns right away and the
            // chain goes on after playAd's job completes.
            GlobalScope.launch {
                viewer.playAd().join()
                withContext(Dispatchers.Main) {
                    // Polling happens on the main dispatcher, so the next preroll and
                    // finishPreRoll both run on the main thread.
                    playPreRoll(prerollQueue.poll(), autoPlay)
                }
            }
        } else {
            // Reached on the first call if the viewer is null, or after the last queued preroll
            // when poll returns null.
            finishPreRoll(autoPlay)
        }
    }

    /**
     * Same chain for midrolls. When the queue is empty, main content resumes via
     * finishMidRoll.
     */
    private fun showMidRollIfNeed(viewer: AdViewer?) {
        if (viewer != null) {
            GlobalScope.launch {
                // The midroll is prepared before the budget check, so the processing listener can
                // subtract its linear durations from midRollInsertDuration first.
                viewer.prepareAd().await()
                // Once the budget goes negative it only shrinks, so every later midroll in this
                // slot is prepared and skipped, but the chain still drains the queue.
                if (canPlayMidRoll) {
                    viewer.playAd().join()
                } else {
                    Loggi.w("MIDROLL duration is $midRollInsertDuration, midroll is skipped")
                }
                withContext(Dispatchers.Main) {
                    showMidRollIfNeed(midrollQueue.poll())
                }
            }
        } else {
            finishMidRoll()
        }
    }

    /**
     * Same chain for the pauseroll or postroll queue it is given. Once that queue returns null,
     * finishOutOfStreamSlot ends the slot of its type.
     */
    private fun playOutOfStreamAd(viewer: AdViewer?, queue: Queue<AdViewer>) {
        if (viewer != null) {
            GlobalScope.launch {
                viewer.playAd().join()
                withContext(Dispatchers.Main) {
                    playOutOfStreamAd(queue.poll(), queue)
                }
            }
        } else {
            // The slot type is chosen by reference identity: the postroll queue ends a POSTROLL
            // slot, and any other queue is treated as PAUSEROLL.
            finishOutOfStreamSlot(if (queue === postrollQueue) AdType.POSTROLL else AdType.PAUSEROLL)
        }
    }

    /**
     * Preroll events from the SDK: request, start, end and error are each tracked, and start and
     * end are reported to completionCallbacksListener.
     */
    private val preRollProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PREROLL $ad playing is finished")
            trackCreativeEnd(AdType.PREROLL)
            completionCallbacksListener.onPreRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PREROLL $ad processing is finished")
            trackCreativeRequest(AdType.PREROLL)
        }

        // A wrapper error is tracked and reported, but the chain in playPreRoll still moves on
        // once playAd's job completes.
        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("PREROLL $ad has wrapping error")
            trackCreativeError(AdType.PREROLL, error)
            completionCallbacksListener.onPreRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("PREROLL wrapper $ad has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("PREROLL $ad has wrapper")
        }

        // On start the tracker switches to ad state. The TNS heartbeat is started only when the
        // data source enables it during ads, and mIsAdPlaying stays true until finishPreRoll.
        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.w("PREROLL $ad is start playing")
            trackCreativeStart(AdType.PREROLL)
            setTrackerToAdState()
            completionCallbacksListener.onPreRollStarted(ad.id)
            trackFirstPlayOrAdIfNeed()
            if (playerDataSource.isEnableTnsHeartbeatDuringAds) {
                startHeartbeatTns()
            }
            mIsAdPlaying = true
        }
    }

    /**
     * Midroll events also charge each processed ad's linear durations against the slot budget.
     */
    private val midRollProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {

            Loggi.d("MIDROLL $ad playing is finished")
            completionCallbacksListener.onMidRollCompleted()
            trackCreativeEnd(AdType.MIDROLL)

        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("MIDROLL $ad processing is finished")
            trackCreativeRequest(AdType.MIDROLL)
            ad.creatives.forEach { creative ->
                if (creative is Creative.Linear) {
                    // Each linear creative's duration is multiplied by 1000 and subtracted from
                    // the budget. For example, with a 30000 budget, a 15-unit creative leaves
                    // 15000 and plays; a further 20-unit creative leaves -5000 and is skipped.
                    midRollInsertDuration -= (creative.duration * 1000.0)
                }
            }
            // A budget that lands exactly on 0 still plays this midroll, which fills the slot.
            canPlayMidRoll = midRollInsertDuration >= 0
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("MIDROLL $ad has wrapping error")
            completionCallbacksListener.onMidRollError()
            trackCreativeError(AdType.MIDROLL, error)
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("MIDROLL wrapper $ad has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("MIDROLL $ad has wrapper")
        }

        // Before the ad shows, main-content tracking ends, the regular heartbeat always stops, and
        // the TNS heartbeat stops unless it is enabled during ads. The stream player is disabled;
        // finishMidRoll turns it back on.
        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.w("MIDROLL $ad is start playing")
            mIsAdPlaying = true
            ifNeedTrackMainContentEnd()
            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
            stopHeartbeat()
            disableStreamPlayer()
            trackCreativeStart(AdType.MIDROLL)
            setTrackerToAdState()
            completionCallbacksListener.onMidRollStarted(ad.id)
        }

    }

    /**
     * Pauseroll events follow the preroll pattern. On start the stream player is also disabled,
     * and finishOutOfStreamSlot enables it again.
     */
    private val pauseRollProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad playing is finished")
            trackCreativeEnd(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad processing is finished")
            trackCreativeRequest(AdType.PAUSEROLL)
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("PAUSEROLL $ad has wrapping error")
            trackCreativeError(AdType.PAUSEROLL, error)
            completionCallbacksListener.onPauseRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("PAUSEROLL $ad wrapper has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.w("PAUSEROLL ad $ad is start playing")
            mIsAdPlaying = true
            trackCreativeStart(AdType.PAUSEROLL)
            setTrackerToAdState()
            completionCallbacksListener.onPauseRollStarted(ad.id)
            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
            disableStreamPlayer()
        }

    }

    /**
     * Postroll events only track and report. Nothing here touches heartbeats or the stream player,
     * because content has already ended.
     */
    private val postRollProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad playing is finished")
            trackCreativeEnd(AdType.POSTROLL)
            completionCallbacksListener.onPostRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad processing is finished")
            trackCreativeRequest(AdType.POSTROLL)
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad has wrapping error")
            trackCreativeError(AdType.POSTROLL, error)
            completionCallbacksListener.onPostRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad wrapper has nobanner")

        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad is start playing")
            mIsAdPlaying = true
            trackCreativeStart(AdType.POSTROLL)
            setTrackerToAdState()
            completionCallbacksListener.onPostRollStarted(ad.id)
        }

    }

    /**
     * Resetting canPlayMidRoll to true here means a negative midroll budget left from an earlier
     * slot cannot block midrolls after the next preroll.
     */
    private fun finishPreRoll(autoPlay: Boolean) {
        canPlayMidRoll = true
        trackAdSlotComplete(AdType.PREROLL)
        setTrackerToPreparingState()
        mIsAdPlaying = false
        showMainVideo(autoPlay, true)
    }

    /**
     * Rebuilds the midroll queue from scratch; a null list leaves it empty, and null entries are
     * skipped.
     */
    override fun initMidAdManagers(midRollUrls: List<String>?) {
        midrollQueue.clear()
        midRollUrls?.forEach {
            if (it != null) {
                val adSettings = createAdSettings(AdType.MIDROLL)
                val viewer = AdViewer(adSettings, it)
                midrollQueue.add(viewer)
            }
        }
    }

    /**
     * Returns true only if at least one non-null preroll URL was queued; postroll URLs do not
     * affect the result.
     */
    override fun initOutOfStreamAdManagers(preRollUrls: List<String>?, postRollUrls: List<String>?): Boolean {
        var preRollsInList = false
        prerollQueue.clear()
        preRollUrls?.forEach {
            if (it != null) {
                val adSettings = createAdSettings(AdType.PREROLL)
                val viewer = AdViewer(adSettings, it)
                prerollQueue.add(viewer)
                preRollsInList = true
            }
        }
        postrollQueue.clear()
        postRollUrls?.forEach {
            if (it != null) {
                val adSettings = createAdSettings(AdType.POSTROLL)
                val viewer = AdViewer(adSettings, it)
                postrollQueue.add(viewer)
            }
        }
        return preRollsInList
    }

    /**
     * Called again by finishOutOfStreamSlot, so every pause gets a fresh pauseroll queue.
     */
    override fun initPauseAdManagers(pauseRollUrls: List<String>?) {
        pauserollQueue.clear()
        pauseRollUrls?.forEach {
            if (it != null) {
                val adSettings = createAdSettings(AdType.PAUSEROLL)
                val viewer = AdViewer(adSettings, it)
                pauserollQueue.add(viewer)
            }
        }
    }

    /**
     * Only logs; the queues and their viewers are left as they are.
     */
    override fun releaseAdManagers() {
        Loggi.d("Uses modern AD_SDK")
    }

    /**
     * Midrolls are only inserted while the player is STARTED. Otherwise this returns without
     * setting the budget or touching the queue.
     */
    override fun tryShowMidRollSlot(duration: Double) {
        if (state != VideoPlayer.State.STARTED) {
            Loggi.d("Player status is not STARTED. Skip midroll ad block.")
            return
        }
        // The caller's duration becomes the budget that midRollProcessingListener spends down.
        midRollInsertDuration = duration
        if (midrollQueue.isEmpty()) {
            finishMidRoll()
        } else {
            showMidRollIfNeed(midrollQueue.poll())
        }
    }

    /**
     * Ends every midroll slot, whether the queue was empty at the start or drained by the chain.
     */
    private fun finishMidRoll() {
        // The budget is set to -1.0 between slots; tryShowMidRollSlot replaces it with a new
        // duration before the next chain.
        midRollInsertDuration = -1.0
        mIsAdPlaying = false
        trackAdSlotComplete(AdType.MIDROLL)
        startHeartbeats()
        // The queue was emptied by polling, so it is rebuilt from the data source's midroll URLs
        // to be ready for the next slot.
        initMidAdManagers(playerDataSource.midRollUrls)
        setTrackerToMainContentState()
        enableStreamPlayer()
    }

    /**
     * With no pauserolls queued, the slot completes at once and main video resumes through
     * finishOutOfStreamSlot.
     */
    override fun tryShowPauseRollSlot() {
        if (pauserollQueue.isEmpty()) {
            finishOutOfStreamSlot(AdType.PAUSEROLL)
        } else {
            playOutOfStreamAd(pauserollQueue.poll(), pauserollQueue)
        }
    }

    /**
     * With no postrolls queued, only the POSTROLL slot-complete tracking runs.
     */
    override fun tryShowPostRollSlot() {
        if (postrollQueue.isEmpty()) {
            finishOutOfStreamSlot(AdType.POSTROLL)
        } else {
            playOutOfStreamAd(postrollQueue.poll(), postrollQueue)
        }
    }

    override fun tryShowPreRollSlot(autoPlaybackStream: Boolean) {
        if (prerollQueue.isEmpty()) {
            // With no prerolls, main video starts directly. The PREROLL slot-complete tracking and
            // the canPlayMidRoll reset in finishPreRoll are skipped.
            showMainVideo(autoPlaybackStream, true)
        } else {
            playPreRoll(prerollQueue.poll(), autoPlaybackStream)
        }
    }

    /**
     * Each viewer gets its own overlay, wired to the tracking listener for its type, and the
     * processing listener shared by that type.
     */
    private fun createAdSettings(type: AdType): AdSettings {
        val adOverlay = when (type) {
            AdType.PREROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(preRollTrackingListener)
            }
            AdType.MIDROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(midRollTrackingListener)
            }
            AdType.PAUSEROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(pauseRollTrackingListener)
            }
            AdType.POSTROLL -> AdSDKVastViewOverlay(parentView.context).apply {
                setTrackingListener(postRollTrackingListener)
            }
        }
        val listener = when (type) {
            AdType.PREROLL -> preRollProcessingListener
            AdType.MIDROLL -> midRollProcessingListener
            AdType.PAUSEROLL -> pauseRollProcessingListener
            AdType.POSTROLL -> postRollProcessingListener
        }
        // The view and context lambdas read parentView each time they are called; the overlay
        // producer returns the same overlay built above.
        return ComplexSettings(inlineView = { parentView }, activityContext = { parentView.context },
            vastProcessingListener = listener, vastViewOverlayProducer = { adOverlay })
    }

    /**
     * User actions on the preroll overlay: a click is tracked, the ad is reported paused and a
     * click-through is reported with a fixed string rather than a value from the ad.
     */
    private val preRollTrackingListener = object : OverlayTrackingListener {
        override fun trackGoTo() {
            Loggi.d("Click on PREROLL advert")
            trackAdvertClick(AdType.PREROLL)

            completionCallbacksListener.onPreRollPaused()
            completionCallbacksListener.onClickThrough("unknown_url")
        }

        // Close and skip are both tracked as a creative skip; trackOnPlay only logs.
        override fun trackOnClose() {
            Loggi.d("Click on close PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)
        }

        override fun trackOnPlay() {
            Loggi.d("Click on play PREROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)

        }
    }

    /**
     * Same overlay handling as the preroll listener, reported as MIDROLL.
     */
    private val midRollTrackingListener = object : OverlayTrackingListener {
        override fun trackGoTo() {
            Loggi.d("Click on MIDROLL advert")
            trackAdvertClick(AdType.MIDROLL)

            completionCallbacksListener.onMidRollPaused()
            completionCallbacksListener.onClickThrough("unknown_url")
        }

        override fun trackOnClose() {
            Loggi.d("Click on close MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)

        }

        override fun trackOnPlay() {
            Loggi.d("Click on play MIDROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)
        }
    }

    /**
     * Same overlay handling as the preroll listener, reported as PAUSEROLL.
     */
    private val pauseRollTrackingListener = object : OverlayTrackingListener {
        override fun trackGoTo() {
            Loggi.d("Click on PAUSEROLL advert")
            trackAdvertClick(AdType.PAUSEROLL)

            completionCallbacksListener.onPauseRollPaused()
            completionCallbacksListener.onClickThrough("unknown_url")
        }

        override fun trackOnClose() {
            Loggi.d("Click on close PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)
        }

        override fun trackOnPlay() {
            Loggi.d("Click on play PAUSEROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)

        }
    }

    /**
     * Same overlay handling as the preroll listener, reported as POSTROLL.
     */
    private val postRollTrackingListener = object : OverlayTrackingListener {
        override fun trackGoTo() {
            Loggi.d("Click on POSTROLL advert")
            trackAdvertClick(AdType.POSTROLL)

            completionCallbacksListener.onPostRollPaused()
            completionCallbacksListener.onClickThrough("unknown_url")
        }

        override fun trackOnClose() {
            Loggi.d("Click on close POSTROLL advert")
            trackCreativeSkip(AdType.POSTROLL)

        }

        override fun trackOnPlay() {
            Loggi.d("Click on play POSTROLL advert")
        }

        override fun trackOnSkip() {
            Loggi.d("Click on skip POSTROLL advert")
            trackCreativeSkip(AdType.POSTROLL)
        }
    }

    /**
     * Ends a pauseroll or postroll slot. After a postroll content has ended, so nothing restarts;
     * after a pauseroll only the pauseroll queue is refilled, and main video then starts with
     * autoplay on.
     */
    private fun finishOutOfStreamSlot(type: AdType) {
        // mIsAdPlaying is cleared and the slot tracked as complete for both types, before the
        // postroll early return.
        mIsAdPlaying = false
        trackAdSlotComplete(type)
        if (type == AdType.POSTROLL) return
        startHeartbeats()
        enableStreamPlayer()
        initPauseAdManagers(playerDataSource.pauseRollUrls)
        // Main video restarts with autoplay on, since a pauseroll slot only runs after playback
        // was already under way.
        showMainVideo(true, false)
    }
}
