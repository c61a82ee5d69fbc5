/*
 * Runs four advert slots around the main video: pre-roll, post-roll, pause-roll and mid-roll. Each
 * slot holds a list of Ad entries built from URLs by an AdManager; pre- and post-rolls share one
 * manager, and pause- and mid-rolls each have their own. A tryShow*Slot call either starts the
 * manager, whose listener then calls show* or advance*, or, when the manager has already started,
 * calls show* directly. Each show* makes a fresh AdVideoPanelPresenter whose callbacks move the
 * slot's index and, after the last entry, report to completionCallbacksListener and call finish*.
 * The finish* methods reset tracker state and, for every slot but post-roll, may bring the main
 * video back.
 */
package ru.welsavia.channelone.tv1player.player

import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.ui.PlayerView
import ru.welsavia.admodule.Ad
import ru.welsavia.admodule.AdCloseEnum
import ru.welsavia.admodule.AdManager
import ru.welsavia.admodule.AdManagerListener
import ru.welsavia.admodule.AdRequestListener
import ru.welsavia.admodule.NoBanner
import ru.welsavia.admodule.VideoAdInfo
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.exceptions.WrongAdPositionException
import ru.welsavia.channelone.tv1player.player.model.AdType.MIDROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.PAUSEROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.POSTROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.PREROLL
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo
import ru.welsavia.channelone.tv1player.player.model.VolumeState
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Adds the ad-slot logic on top of ValvoroTVPlayer. The panels, player, trackers, state,
 * volumeState and completionCallbacksListener used below come from the ValvoroTVPlayer side. This
 * class only keeps, for each slot, a list of entries, an index and a manager.
 */
class LegacyValvoroTVPlayer(
    adVideoPanel: AdVideoPanel,
    videoPanel: VideoPanel,
    urlType: ValvoroPlayerMetaInfo.UrlType,
    userAgent: String,
    valvoroTrackerCallbacks: ValvoroStatiscticCallbacks?,
    mainVideoContainer: PlayerView
) : ValvoroTVPlayer(adVideoPanel, videoPanel, urlType, userAgent, mainVideoContainer, valvoroTrackerCallbacks) {

    /**
     * Each flag is set once start has been called on the matching manager. releaseAdManagers stops
     * only the managers whose flag is set, and nothing in this class sets a flag back to false.
     */
    private var outOfStreamAdsStarted = false
    private var pauseRollAdsStarted = false
    private var midRollAdsStarted = false

    /**
     * Each list stays null until the first init call that gets a non-null URL list, and is never
     * set back to null after that. The slot entry points treat a null list and an empty list
     * alike, as nothing to show. Entries are typed Ad?, so every show* passes them through
     * validateAd before use.
     */
    private var preRolls: MutableList<Ad?>? = null
    private var postRolls: MutableList<Ad?>? = null
    private var pauseRolls: MutableList<Ad?>? = null
    private var midRolls: MutableList<Ad?>? = null

    /**
     * Each index marks the next entry to play in its list. Completion, skip, error and a closing
     * click all increment it, and reaching the list size ends the slot. finishMidRoll and
     * finishPauseRoll rewind their own index; the pre- and post-roll indices go back to 0 only in
     * initDefaultValues.
     */
    private var preRollIndex = 0
    private var postRollIndex = 0
    private var pauseRollIndex = 0
    private var midRollIndex = 0

    /**
     * Pre- and post-roll entries are both registered on outOfStreamAdManager, pre-rolls first.
     * Pause- and mid-roll entries each go on a manager of their own. Every init call replaces its
     * manager, and releaseAdManagers sets all three to null.
     */
    private var outOfStreamAdManager: AdManager? = null
    private var pauseRollAdManager: AdManager? = null
    private var midRollAdManager: AdManager? = null

    /**
     * Runs super first, then rewinds all four indices so that each slot starts again from its
     * first entry. The lists, managers and started flags are left untouched.
     */
    override fun initDefaultValues() {
        super.initDefaultValues()

        preRollIndex = 0
        postRollIndex = 0
        pauseRollIndex = 0
        midRollIndex = 0
    }

    /**
     * Builds a new mid-roll manager on every call, even when midRollUrls is null. In that case the
     * midRolls list keeps its previous entries. finishMidRoll calls this method to get ready for
     * the next break.
     */
    override fun initMidAdManagers(midRollUrls: List<String>?) {
        midRollAdManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )
        midRollUrls?.let { urls ->
            midRolls = midRolls ?: ArrayList()
            midRolls?.clear()
            // Each URL becomes an empty Ad on the new manager under 884, the mid-roll code in
            // validateAd. showMidRoll later reads these entries back by midRollIndex.
            urls.forEach { adUrl -> midRolls?.add(midRollAdManager?.addNewEmptyAd(884, adUrl)) }
        }
    }

    /**
     * Returns true when either URL list is non-null, even if it is empty. For example,
     * (emptyList(), null) returns true but leaves preRolls empty, so tryShowPreRollSlot goes
     * straight to the main video. Both lists are registered on the single new
     * outOfStreamAdManager.
     */
    override fun initOutOfStreamAdManagers(preRollUrls: List<String>?, postRollUrls: List<String>?): Boolean {
        outOfStreamAdManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )

        var isOutOfStreamAdExist = false
        if (preRollUrls != null) {
            preRolls = preRolls ?: ArrayList()
            preRolls?.clear()
            isOutOfStreamAdExist = true
            // Pre-rolls are registered before post-rolls. That order is why loadNextAd after the
            // last pre-roll reaches the post-rolls.
            preRollUrls.forEach { url -> preRolls?.add(outOfStreamAdManager?.addNewEmptyAd(881, url)) }
        }

        if (postRollUrls != null) {
            isOutOfStreamAdExist = true
            postRolls = postRolls ?: ArrayList()
            postRolls?.clear()
            // Uses code 882, which both shared listeners check to tell post-roll ads apart from
            // pre-roll ads.
            postRollUrls.forEach { url -> postRolls?.add(outOfStreamAdManager?.addNewEmptyAd(882, url)) }
        }

        return isOutOfStreamAdExist
    }

    /**
     * Follows the same pattern as the mid-roll init, with code 883. finishPauseRoll calls it to
     * get ready for the next pause. A null URL list leaves the old pauseRolls entries in place on
     * a new manager.
     */
    override fun initPauseAdManagers(pauseRollUrls: List<String>?) {
        pauseRollAdManager = AdManager(
            ValvoroSDK.getInstance(),
            playerDataSource.isAdSendCookies,
            playerDataSource.adfoxGetIdUrl, mUserAgent
        )

        pauseRollUrls?.let { urls ->
            pauseRolls = pauseRolls ?: ArrayList()
            pauseRolls?.clear()
            urls.forEach { adUrl -> pauseRolls?.add(pauseRollAdManager?.addNewEmptyAd(883, adUrl)) }
        }
    }

    /**
     * Stops only the managers that were started, then drops all three references. The Ad lists and
     * indices are kept. Any tryShow*Slot call made after this and before new init calls finds no
     * manager to start.
     */
    override fun releaseAdManagers() {
        if (outOfStreamAdsStarted) outOfStreamAdManager?.stop()
        if (pauseRollAdsStarted) pauseRollAdManager?.stop()
        if (midRollAdsStarted) midRollAdManager?.stop()
        outOfStreamAdManager = null
        pauseRollAdManager = null
        midRollAdManager = null
    }

    /**
     * This is the entry point of a mid-roll break. midRollInsertDuration is the time budget the
     * break may fill. Under RESTRICTION, the break is dropped through finishMidRoll. An unstarted
     * manager with no entries reports completion at once. An unstarted manager with entries saves
     * the playback position and starts loading. A manager that has already started plays the entry
     * at midRollIndex.
     */
    override fun tryShowMidRollSlot(midRollInsertDuration: Double) {
        Loggi.d(TAG_ADVERT, "Try to show mid roll.")

        if (state === VideoPlayer.State.RESTRICTION) {
            Loggi.d(TAG_RESTRICTION, "Mid roll block is dropped.")
            finishMidRoll()
            return
        }

        if (midRollAdManager?.isStarted() != true) {
            if (midRolls.isNullOrEmpty()) {
                mIsAdPlaying = false
                completionCallbacksListener.onMidRollCompleted()
                // Sound is given back to the main video when the break ends while muted. Every
                // completion path in this file does the same.
                if (volumeState === VolumeState.MUTED) {
                    setVolumeEnabled(true)
                }
                return
            }
            // Saves the main-video position before any ad runs. showMidRoll only writes it again
            // when it is still empty.
            playerDataSource.videoPlaybackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)

            midRollAdManager?.run {
                start(object : AdManagerListener {
                    override fun onAdLoaded(ad: Ad) {
                        when (ad.info) {
                            is VideoAdInfo -> {
                                // Only ads with the mid-roll code open the panel. Any other
                                // placement type reaching this listener is ignored.
                                if (ad.placementType == 884) {
                                    mAdVideoPanel.show()
                                    mAdVideoPanel.showLoading()

                                    showMidRoll(midRollInsertDuration)
                                }
                            }

                            is NoBanner -> {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                // An empty answer is skipped: advanceMidRoll either asks for the
                                // next entry or ends the break.
                                advanceMidRoll()
                            }
                        }
                    }

                    // A failed load is tracked as a creative error and then skipped the same way
                    // as an empty answer.
                    override fun onAdError(ad: Ad, t: Throwable) {
                        trackCreativeError(MIDROLL, t)
                        advanceMidRoll()
                    }
                }, object : AdRequestListener {
                    override fun onVastRequested() {
                        trackCreativeRequest(MIDROLL)
                    }
                })
                // This flag lets releaseAdManagers know that it must stop this manager.
                midRollAdsStarted = true
            }
        } else {
            // A manager that has already started has ads loaded, so the entry at the current index
            // plays without a new start.
            showMidRoll(midRollInsertDuration)
        }
    }

    /**
     * Skips the current mid-roll entry. Example with 3 entries: index 2 becomes 3, so the break
     * completes, sound comes back if it was muted, and finishMidRoll resets everything. Index 0
     * becomes 1, so the manager loads the next ad, which returns through onAdLoaded.
     */
    private fun advanceMidRoll() {
        mAdVideoPanel.hideLoading()
        midRollIndex++
        if (midRollIndex >= (midRolls?.size ?: 0)) {
            completionCallbacksListener.onMidRollCompleted()
            if (volumeState === VolumeState.MUTED) {
                setVolumeEnabled(true)
            }
            finishMidRoll()
        } else {
            midRollAdManager?.loadNextAd()
        }
    }

    /**
     * Checks the entry at midRollIndex, measures it against the remaining budget, and plays it
     * through a new presenter. The presenter's callbacks move the index forward and end the break
     * after the last entry.
     */
    private fun showMidRoll(midRollInsertDuration: Double) {
        Loggi.d(TAG, "show mid-roll:$midRollIndex")
        // An index past the end of the list is tracked as a wrong position and reported with
        // onMidRollError. The break itself is not finished on this path.
        if (midRolls == null || midRollIndex >= (midRolls?.size ?: 0)) {
            Loggi.d(TAG, "mAdMidRoll is empty on p$midRollIndex")
            trackCreativeError(MIDROLL, WrongAdPositionException("Wrong ad position"))
            completionCallbacksListener.onMidRollError()
            return
        }
        val midRollAd = midRolls!![midRollIndex]
        // A null entry, an entry without info, or an entry that is not a video is skipped like an
        // empty answer.
        if (!validateAd(midRollAd, midRollIndex, 884)) {
            advanceMidRoll()
            return
        }

        val playbackPosition = playerDataSource.videoPlaybackPosition
        // The position is filled here only if tryShowMidRollSlot has not stored it already.
        if (playbackPosition.isEmpty()) {
            playbackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
        }
        // -1.0 means the mid-roll insert duration has not been set yet
        if (this.midRollInsertDuration == -1.0) {
            // The first ad of a break sets the budget from the argument. Later ads keep the value
            // that skip and completion have reduced.
            this.midRollInsertDuration = midRollInsertDuration
        }
        val advertInfo = midRollAd!!.info as VideoAdInfo
        // An ad longer than the remaining budget ends the whole break; later entries are not
        // tried. Example: a budget of 30000 minus 20000 already played leaves 10000, so a next ad
        // with duration 15000 ends the break.
        if (advertInfo.getVideoDuration() > this.midRollInsertDuration) {
            finishMidRoll()
            return
        }

        // Each ad gets its own presenter, stored in the adVideoPanelPresenter field that the
        // callbacks below pause and stop.
        adVideoPanelPresenter = AdVideoPanelPresenter(
            ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
        )
        ifNeedTrackMainContentEnd()
        adVideoPanelPresenter.start(ValvoroSDK.getInstance(), midRollAd, playerDataSource.drmInfo, object : AdVideoPanelPresenter.AdCallbacksListener {
            // When the ad begins, this callback switches the trackers to the ad state and pauses
            // at once if the player is hidden. It also zeroes the played time used for the budget,
            // hides the main video panel, and shows the ad panel labelled with the entry's
            // position.
            override fun onStart() {
                ifNeedTrackMainContentEnd()
                trackCreativeStart(MIDROLL)
                setTrackerToAdState()
                if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                    stopHeartbeatTns()
                }
                if (isPlayerHidden) {
                    adVideoPanelPresenter?.pause()
                }
                mMidRollPlayedTime = 0L
                mIsAdPlaying = true
                completionCallbacksListener.onMidRollStarted(advertInfo.getId())
                mVideoPanel.gone()
                mAdVideoPanel.show()
                mAdVideoPanel.showAdvertLabel(midRolls?.size ?: 0, midRollIndex)
                mAdVideoPanel.hideLoading()
            }

            override fun onError(ex: Exception) {
                // Every failed ad reports onMidRollError. The break is finished only when the
                // failed ad was the last entry.
                midRollIndex++
                trackCreativeError(MIDROLL, ex)
                mAdVideoPanel.hideLoading()

                completionCallbacksListener.onMidRollError()
                Loggi.e(TAG, "ADVERT ERROR:" + ex.message)
                if (midRollIndex >= (midRolls?.size ?: 0)) {
                    completionCallbacksListener.onMidRollCompleted()
                    finishMidRoll()
                }
            }

            override fun updateTime(currentMillis: Int, fullTime: Int) {
                // Stores the played time of the current ad. Skip and completion subtract this
                // value from the budget.
                mMidRollPlayedTime = currentMillis.toLong()
            }

            override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
            override fun onSkipClicked() {
                trackCreativeSkip(MIDROLL)
                Loggi.w(TAG, "ADVERT SKIPPED:$midRollIndex")
                // Subtracts the time already played from the budget before moving on, so the next
                // ad is measured against the time left.
                this@LegacyValvoroTVPlayer.midRollInsertDuration =
                    this@LegacyValvoroTVPlayer.midRollInsertDuration - mMidRollPlayedTime
                midRollIndex++
                if (midRollIndex >= (midRolls?.size ?: 0)) {
                    completionCallbacksListener.onMidRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishMidRoll()
                }
            }

            override fun onCompletion() {
                Loggi.w(TAG, "ADVERT COMPLETE:$midRollIndex")
                // Uses the same budget accounting as a skip. The end of the creative is tracked
                // after the index moves.
                this@LegacyValvoroTVPlayer.midRollInsertDuration =
                    this@LegacyValvoroTVPlayer.midRollInsertDuration - mMidRollPlayedTime
                midRollIndex++
                trackCreativeEnd(MIDROLL)
                if (midRollIndex >= (midRolls?.size ?: 0)) {
                    completionCallbacksListener.onMidRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishMidRoll()
                }
            }

            // AdCloseEnum.YES counts as leaving the ad: the index moves forward and the break may
            // finish before the click is reported. Any other value pauses the ad and reports a
            // pause before the click.
            override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                trackAdvertClick(MIDROLL)
                if (closeAct === AdCloseEnum.YES) {
                    midRollIndex++
                    if (midRollIndex >= (midRolls?.size ?: 0)) {
                        adVideoPanelPresenter.stop()
                        completionCallbacksListener.onMidRollCompleted()
                        if (volumeState === VolumeState.MUTED) {
                            setVolumeEnabled(true)
                        }
                        finishMidRoll()
                    }
                    completionCallbacksListener.onClickThrough(url)
                } else {
                    adVideoPanelPresenter.pause()
                    completionCallbacksListener.onMidRollPaused()
                    completionCallbacksListener.onClickThrough(url)
                }
            }

            override fun updateMuteState(mute: Boolean) {}

            // Passes the ad's mute toggle to setVolumeEnabled with the opposite flag.
            // updateMuteState is left empty in this slot.
            override fun onMute(mute: Boolean) {
                Loggi.d(TAG, "mute mid-roll=$mute")
                setVolumeEnabled(!mute)
            }

            override fun onPlayClick() {
                setTrackerOnResume()
            }

            override fun onPauseClick() {
                setTrackerOnBackground()
            }

            // Player controls that mid-rolls do not use are left as no-ops.
            override fun onStopClick() {}
            override fun onPreviousClick() {}
            override fun onNextClick() {}
            override fun onQualityClick() {}
            override fun showQualityControl(qualities: List<Quality>) {}
            override fun updateBufferingInfo(percent: Int) {}
            override fun onSeek(position: Int) {}
            override fun onMetadataUpdate(metadata: Metadata, timestamp: String) {}
        })
    }

    /**
     * Closes a mid-roll break. It tracks the end of the slot and hides the ad panel. Only in the
     * ADVERT, ERROR or NULL state does it return to the main video with playWhenReady true, so the
     * RESTRICTION path does not restart it here. It then rebuilds the manager from the current
     * item's URLs and resets the index, the budget and mIsAdPlaying.
     */
    private fun finishMidRoll() {
        trackAdSlotComplete(MIDROLL)
        mAdVideoPanel.gone()
        if (state === VideoPlayer.State.ADVERT || state === VideoPlayer.State.ERROR || state === VideoPlayer.State.NULL) {
            setTrackerToPreparingState()
            showMainVideo(true, true)
        }
        initMidAdManagers(currentItem.midrollURL)
        midRollIndex = 0
        midRollInsertDuration = -1.0
        mIsAdPlaying = false
    }

    /**
     * This is the entry point of a pause-roll. The video panel is disabled while the slot is
     * decided. The empty path and the last skipped entry in advancePauseRoll enable it again, and
     * onStart enables it just before hiding it.
     */
    override fun tryShowPauseRollSlot() {
        Loggi.d(TAG_ADVERT, "Try to show pause roll.")
        mVideoPanel.disable()

        if (state === VideoPlayer.State.RESTRICTION) {
            Loggi.d(TAG_RESTRICTION, "Pause roll block is dropped.")
            finishPauseRoll(true)
            return
        }

        // A manager that has already started plays the current entry at once. Unlike mid-rolls, no
        // position is saved until showPauseRoll runs.
        if (pauseRollAdManager?.isStarted() == true) {
            showPauseRoll()
        } else {
            if (pauseRolls.isNullOrEmpty()) {
                mVideoPanel.enable()
                mIsAdPlaying = false
                completionCallbacksListener.onPauseRollCompleted()
                if (volumeState === VolumeState.MUTED) {
                    setVolumeEnabled(true)
                }
                return
            }
            pauseRollAdManager?.run {
                start(object : AdManagerListener {
                    override fun onAdLoaded(ad: Ad) {
                        when (ad.info) {
                            is VideoAdInfo -> {
                                if (ad.placementType == 883) {
                                    mAdVideoPanel.show()
                                    mAdVideoPanel.showLoading()

                                    showPauseRoll()
                                }
                            }

                            is NoBanner -> {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                advancePauseRoll()
                            }
                        }
                    }

                    override fun onAdError(ad: Ad, t: Throwable) {
                        trackCreativeError(PAUSEROLL, t)
                        advancePauseRoll()
                    }
                }, object : AdRequestListener {
                    override fun onVastRequested() {
                        trackCreativeRequest(PAUSEROLL)
                    }
                })
                pauseRollAdsStarted = true
            }

        }
    }

    /**
     * Skips the current pause-roll entry; after the last one, the slot completes with
     * playWhenReady true. pauseRolls is never set back to null once filled, and the manager only
     * starts with a non-empty list, so the !! holds on the listener paths.
     */
    private fun advancePauseRoll() {
        mAdVideoPanel.hideLoading()
        pauseRollIndex++
        if (pauseRollIndex >= pauseRolls!!.size) {
            completionCallbacksListener.onPauseRollCompleted()
            mVideoPanel.enable()
            if (volumeState === VolumeState.MUTED) {
                setVolumeEnabled(true)
            }
            finishPauseRoll(true)
        } else {
            pauseRollAdManager?.loadNextAd()
        }
    }

    /**
     * Plays the pause-roll at pauseRollIndex. An index past the end is reported as an error, and
     * the slot is not finished on that path.
     */
    private fun showPauseRoll() {
        Loggi.d(TAG, "show pause-roll:$pauseRollIndex")
        if (pauseRolls == null || pauseRollIndex >= pauseRolls!!.size) {
            completionCallbacksListener.onPauseRollError()
            trackCreativeError(PAUSEROLL, WrongAdPositionException("Wrong ad position"))
            return
        }
        val pauseRollAdInfo = pauseRolls!![pauseRollIndex]
        if (!validateAd(pauseRollAdInfo, pauseRollIndex, 883)) {
            advancePauseRoll()
            return
        }
        // This cast relies on validateAd, which has just rejected any entry whose info is not
        // VideoAdInfo.
        val advertInfo = pauseRollAdInfo!!.info as VideoAdInfo
        adVideoPanelPresenter = AdVideoPanelPresenter(
            ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
        )
        // Uses the same saved-position rule as mid-rolls. Each pause-roll that ends by skip,
        // completion or closing click then takes its played time off the saved position.
        val playbackPosition = playerDataSource.videoPlaybackPosition
        if (playbackPosition.isEmpty()) {
            playbackPosition.setPlaybackPosition(currentWindowIndex, currentPlaybackPosition)
        }
        ifNeedTrackMainContentEnd()
        adVideoPanelPresenter.start(ValvoroSDK.getInstance(), pauseRollAdInfo, playerDataSource.drmInfo, object : AdVideoPanelPresenter.AdCallbacksListener {
            // Enables the video panel again before hiding it, which undoes the disable from
            // tryShowPauseRollSlot. The heartbeat is stopped last, after the panels are set.
            override fun onStart() {
                trackCreativeStart(PAUSEROLL)
                setTrackerToAdState()
                if (isPlayerHidden) {
                    adVideoPanelPresenter?.pause()
                }
                mIsAdPlaying = true
                completionCallbacksListener.onPauseRollStarted(advertInfo.getId())
                mVideoPanel.enable()
                mVideoPanel.gone()
                mAdVideoPanel.show()
                mAdVideoPanel.showAdvertLabel(pauseRolls?.size ?: 0, pauseRollIndex)
                mAdVideoPanel.hideLoading()
                if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                    stopHeartbeatTns()
                }
            }

            override fun onError(ex: Exception) {
                // Only a failure on the last entry reports onPauseRollError, after which
                // finishPauseRoll returns to the main video with playWhenReady true.
                pauseRollIndex++
                trackCreativeError(PAUSEROLL, ex)
                mAdVideoPanel.hideLoading()

                Loggi.e(TAG, "ADVERT_ERROR:" + ex.message)
                if (pauseRollIndex >= (pauseRolls?.size ?: 0)) {
                    completionCallbacksListener.onPauseRollError()
                    finishPauseRoll(true)
                }
            }

            override fun updateTime(currentMillis: Int, fullTime: Int) {
                // Stores the played time of the current ad. It is later taken off the saved
                // main-video position.
                mPauseRollPlayedTime = currentMillis.toLong()
            }

            override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
            override fun onSkipClicked() {
                trackCreativeSkip(PAUSEROLL)
                Loggi.w(TAG, "ADVERT SKIPPED:$pauseRollIndex")
                pauseRollIndex++
                playbackPosition.subtractPosition(mPauseRollPlayedTime)
                mPauseRollPlayedTime = 0L

                if (pauseRollIndex >= (pauseRolls?.size ?: 0)) {
                    completionCallbacksListener.onPauseRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishPauseRoll(true)
                }
            }

            override fun onCompletion() {
                Loggi.w(TAG, "ADVERT COMPLETE:$pauseRollIndex")
                pauseRollIndex++
                playbackPosition.subtractPosition(mPauseRollPlayedTime)
                mPauseRollPlayedTime = 0L
                trackCreativeEnd(PAUSEROLL)
                if (pauseRollIndex >= (pauseRolls?.size ?: 0)) {
                    completionCallbacksListener.onPauseRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishPauseRoll(true)
                }
            }

            // A closing click on the last entry calls finishPauseRoll(false). Every other end path
            // in this slot passes true. The click is reported after any finishing.
            override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                trackAdvertClick(PAUSEROLL)
                if (closeAct === AdCloseEnum.YES) {
                    playbackPosition.subtractPosition(mPauseRollPlayedTime)
                    mPauseRollPlayedTime = 0L
                    pauseRollIndex++
                    if (pauseRollIndex >= (pauseRolls?.size ?: 0)) {
                        adVideoPanelPresenter.stop()
                        completionCallbacksListener.onPauseRollCompleted()
                        if (volumeState === VolumeState.MUTED) {
                            setVolumeEnabled(true)
                        }
                        finishPauseRoll(false)
                    }
                    completionCallbacksListener.onClickThrough(url)
                } else {
                    adVideoPanelPresenter.pause()
                    completionCallbacksListener.onPauseRollPaused()
                    completionCallbacksListener.onClickThrough(url)
                }
            }

            override fun updateMuteState(mute: Boolean) {}

            // As with mid-rolls, mute is applied through onMute, and updateMuteState is a no-op.
            override fun onMute(mute: Boolean) {
                Loggi.d(TAG, "mute pause-roll=$mute")
                setVolumeEnabled(!mute)
            }

            override fun onPlayClick() {
                setTrackerOnResume()
            }

            override fun onPauseClick() {
                setTrackerOnBackground()
            }

            override fun onStopClick() {}
            override fun onPreviousClick() {}
            override fun onNextClick() {}
            override fun onQualityClick() {}
            override fun showQualityControl(qualities: List<Quality>) {}
            override fun updateBufferingInfo(percent: Int) {}
            override fun onSeek(position: Int) {}
            override fun onMetadataUpdate(metadata: Metadata, timestamp: String) {}
        })
    }

    /**
     * Ends the pause-roll slot. It tracks completion, puts the trackers in the preparing state,
     * and brings back the main video with the given playWhenReady. It then rewinds the index and
     * rebuilds the manager and list from the current item, so the next pause starts from its first
     * ad.
     */
    private fun finishPauseRoll(playWhenReady: Boolean) {
        trackAdSlotComplete(PAUSEROLL)
        setTrackerToPreparingState()
        showMainVideo(playWhenReady, true)
        pauseRollIndex = 0
        initPauseAdManagers(currentItem.pauseRollURL)
        mIsAdPlaying = false
    }

    /**
     * This is the entry point before the main video. With no pre-rolls, the main video is shown
     * with the caller's playWhenReady. Otherwise the shared manager is started with a listener
     * that also receives post-roll ads, because post-rolls are registered on the same manager.
     */
    override fun tryShowPreRollSlot(playWhenReady: Boolean) {
        Loggi.d(TAG_ADVERT, "Try to show pre roll.")

        if (state === VideoPlayer.State.RESTRICTION) {
            Loggi.d(TAG_RESTRICTION, "Pre roll block is dropped.")
            finishPreRoll(true)
            return
        }

        // A null list and an empty list both go straight to the main video, passing false as the
        // second argument. finishPreRoll passes true there.
        if (preRolls == null || preRolls?.size == 0) {
            showMainVideo(playWhenReady, false)
        } else {
            outOfStreamAdManager?.run {
                start(object : AdManagerListener {
                    override fun onAdError(ad: Ad, t: Throwable) {
                        // This listener stays in use after the pre-roll slot ends, so code 882
                        // marks an error as a post-roll error.
                        val type = if (ad.placementType == 882) POSTROLL else PREROLL
                        trackCreativeError(type, t)
                        // A failed post-roll is skipped as the post-roll listener does, once main
                        // video has finished, rather than ending the pre-roll slot again.
                        if (type == PREROLL) advancePreRoll(playWhenReady)
                        else if (mMainVideoPlaybackCompleted) advancePostRoll()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        when (ad.info) {
                            is VideoAdInfo -> {
                                // A pre-roll plays at once. A post-roll loaded while the main
                                // video is still playing is not shown here; tryShowPostRollSlot
                                // later finds the manager started and calls showPostRoll.
                                if (ad.placementType == 881) {
                                    mAdVideoPanel.show()
                                    mAdVideoPanel.showLoading()
                                    showPreRoll(playWhenReady)
                                }
                                if (ad.placementType == 882 && mMainVideoPlaybackCompleted) {
                                    mAdVideoPanel.show()
                                    mAdVideoPanel.showLoading()
                                    showPostRoll()
                                }
                            }

                            is NoBanner -> {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                // An empty post-roll is skipped as the post-roll listener does,
                                // once main video has finished, rather than ending the pre-roll
                                // slot again.
                                if (ad.placementType != 882) advancePreRoll(playWhenReady)
                                else if (mMainVideoPlaybackCompleted) advancePostRoll()
                            }
                        }
                    }
                }, object : AdRequestListener {
                    override fun onVastRequested() {
                        // Every request made through this listener is tracked as PREROLL,
                        // post-roll requests included.
                        trackCreativeRequest(PREROLL)
                    }
                })
            } ?: showMainVideo(playWhenReady, false)
            // The flag is set whether the manager existed or the elvis fell back to the main
            // video.
            outOfStreamAdsStarted = true
        }
    }

    /**
     * Skips a pre-roll that failed or returned no banner. It finishes the slot after the last ad,
     * and either way asks the shared manager for the next one: after the last pre-roll that is the
     * first post-roll, loaded while main video plays as after a pre-roll that played.
     */
    private fun advancePreRoll(playWhenReady: Boolean) {
        mAdVideoPanel.hideLoading()
        preRollIndex++
        if (preRollIndex >= (preRolls?.size ?: 0)) {
            finishPreRoll(playWhenReady)
        }
        outOfStreamAdManager?.loadNextAd()
    }

    /**
     * This is the shared end of the pre-roll slot. playWhenReady is the caller's value, except on
     * the RESTRICTION path and after a closing click, which pass true. preRollIndex is not rewound
     * here; initDefaultValues does that.
     */
    private fun finishPreRoll(playWhenReady: Boolean) {
        trackAdSlotComplete(PREROLL)
        setTrackerToPreparingState()
        showMainVideo(playWhenReady, true)
        mIsAdPlaying = false
    }

    private fun showPreRoll(playWhenReady: Boolean) {
        // Cleared first, so that post-roll ads arriving on the shared listener wait until the main
        // video has finished.
        mMainVideoPlaybackCompleted = false
        Loggi.d(TAG, "show pre-roll: $preRollIndex")
        // getOrNull lets the entry be read before the range check. An index past the end then
        // reports an error and shows the main video with false as the second argument.
        val preRollAd = preRolls?.getOrNull(preRollIndex)
        if (preRolls == null || preRollIndex >= (preRolls?.size ?: 0)) {
            completionCallbacksListener.onPreRollError()
            trackCreativeError(PREROLL, WrongAdPositionException("Wrong ad position"))
            showMainVideo(playWhenReady, false)
            return
        }
        if (!validateAd(preRollAd, preRollIndex, 881)) {
            advancePreRoll(playWhenReady)
            return
        }
        adVideoPanelPresenter = AdVideoPanelPresenter(
            ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
        )

        ifNeedTrackMainContentEnd()
        adVideoPanelPresenter.start(ValvoroSDK.getInstance(), preRollAd, playerDataSource.drmInfo, object : AdVideoPanelPresenter.AdCallbacksListener {
            // Unlike the other slots, the pre-roll onStart also calls trackFirstPlayOrAdIfNeed and
            // leaves the main video panel visible.
            override fun onStart() {
                trackFirstPlayOrAdIfNeed()
                trackCreativeStart(PREROLL)
                setTrackerToAdState()
                if (isPlayerHidden) {
                    adVideoPanelPresenter?.pause()
                }

                // This cast relies on validateAd, which rejected any info that is not VideoAdInfo
                // before the presenter started.
                val advertInfo = preRollAd?.info as VideoAdInfo
                mIsAdPlaying = true
                completionCallbacksListener.onPreRollStarted(advertInfo.getId())
                mAdVideoPanel.show()
                mAdVideoPanel.showAdvertLabel(preRolls?.size ?: 0, preRollIndex)
                mAdVideoPanel.hideLoading()

                if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                    stopHeartbeatTns()
                }
            }

            override fun onError(ex: Exception) {
                // An error finishes the slot only on the last entry. It reports onPreRollError and
                // then calls finishPreRoll with the caller's playWhenReady.
                preRollIndex++
                trackCreativeError(PREROLL, ex)
                mAdVideoPanel.hideLoading()

                Loggi.e(TAG, "ADVERT_ERROR:" + ex.message)
                if (preRollIndex >= preRolls!!.size) {
                    completionCallbacksListener.onPreRollError()
                    finishPreRoll(playWhenReady)
                }
            }

            // Pre-rolls keep no played time; no budget or saved position in this slot uses it.
            override fun updateTime(currentMillis: Int, fullTime: Int) {}
            override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
            override fun onSkipClicked() {
                trackCreativeSkip(PREROLL)
                Loggi.w(TAG, "ADVERT SKIPPED:$preRollIndex")
                preRollIndex++
                if (preRollIndex >= preRolls!!.size) {
                    completionCallbacksListener.onPreRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishPreRoll(playWhenReady)
                }
            }

            override fun onCompletion() {
                Loggi.w(TAG, "ADVERT_COMPLETE:$preRollIndex")
                preRollIndex++
                trackCreativeEnd(PREROLL)
                if (preRollIndex >= preRolls!!.size) {
                    completionCallbacksListener.onPreRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishPreRoll(playWhenReady)
                }
            }

            // The click is reported once, after either branch. A closing click on the last entry
            // stops the presenter and finishes with playWhenReady true.
            override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                trackAdvertClick(PREROLL)
                if (closeAct === AdCloseEnum.YES) {
                    preRollIndex++
                    if (preRollIndex >= preRolls!!.size) {
                        adVideoPanelPresenter.stop()
                        completionCallbacksListener.onPreRollCompleted()
                        if (volumeState === VolumeState.MUTED) {
                            setVolumeEnabled(true)
                        }
                        finishPreRoll(true)
                    }
                } else {
                    adVideoPanelPresenter.pause()
                    completionCallbacksListener.onPreRollPaused()
                }
                completionCallbacksListener.onClickThrough(url)
            }

            // Pre-rolls apply mute through updateMuteState and leave onMute empty, which is the
            // reverse of mid- and pause-rolls.
            override fun updateMuteState(mute: Boolean) {
                Loggi.d(TAG, "mute preroll=$mute")
                setVolumeEnabled(!mute)
            }

            override fun onPlayClick() {
                setTrackerOnResume()
            }

            override fun onPauseClick() {
                setTrackerOnBackground()
            }

            override fun onStopClick() {}
            override fun onPreviousClick() {}
            override fun onNextClick() {}
            override fun onQualityClick() {}
            override fun showQualityControl(qualities: List<Quality>) {}
            override fun onMute(mute: Boolean) {}
            override fun updateBufferingInfo(percent: Int) {}
            override fun onSeek(position: Int) {}
            override fun onMetadataUpdate(metadata: Metadata, timestamp: String) {}
        })
    }

    /**
     * This is the entry point after the main video. Normally the pre-roll path has already started
     * the shared manager. If it has not, the manager is started here with a listener that handles
     * post-rolls only.
     */
    override fun tryShowPostRollSlot() {
        Loggi.d(TAG_ADVERT, "Try to show post roll.")

        // Pre- and post-rolls share one manager, so once pre-rolls started it, a post-roll is
        // shown from postRollIndex without a new request; with no post-rolls the slot ends at once.
        if (outOfStreamAdManager?.isStarted() == true && !postRolls.isNullOrEmpty()) {
            showPostRoll()
        } else {
            // With no post-rolls, completion is reported straight away. finishPostRoll does not
            // run, so no slot end is tracked.
            if (postRolls.isNullOrEmpty()) {
                mIsAdPlaying = false
                completionCallbacksListener.onPostRollCompleted()
                if (volumeState === VolumeState.MUTED) {
                    setVolumeEnabled(true)
                }
                return
            }

            outOfStreamAdManager?.run {
                start(object : AdManagerListener {
                    override fun onAdError(ad: Ad, t: Throwable) {
                        trackCreativeError(POSTROLL, t)
                        advancePostRoll()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        when (ad.info) {
                            is VideoAdInfo -> if (ad.placementType == 882 && mMainVideoPlaybackCompleted) {
                                showPostRoll()
                            }

                            is NoBanner -> {
                                Loggi.w(ad.placementType.toString() + " ad is nobanner")
                                advancePostRoll()
                            }
                        }
                    }
                }, object : AdRequestListener {
                    override fun onVastRequested() {
                        trackCreativeRequest(POSTROLL)
                    }
                })
                outOfStreamAdsStarted = true
            }

        }
    }

    /**
     * Skips the current post-roll. After the last entry, the slot completes and finishPostRoll
     * runs. Otherwise the shared manager loads the next ad, which comes back through the listener
     * that started it.
     */
    private fun advancePostRoll() {
        mAdVideoPanel.hideLoading()
        postRollIndex++
        if (postRollIndex >= (postRolls?.size ?: 0)) {
            completionCallbacksListener.onPostRollCompleted()
            if (volumeState === VolumeState.MUTED) {
                setVolumeEnabled(true)
            }
            finishPostRoll()
        } else {
            outOfStreamAdManager?.loadNextAd()
        }
    }

    /**
     * Unlike the other finish methods, this one does not call showMainVideo or hide the ad panel,
     * and it leaves postRollIndex as it is.
     */
    private fun finishPostRoll() {
        trackAdSlotComplete(POSTROLL)
        setTrackerToPreparingState()
        mIsAdPlaying = false
    }

    private fun showPostRoll() {
        Loggi.d(TAG, "show post-roll")
        // A post-roll loading error flagged by mAdPostRollErrorLoading only reports
        // onPostRollError and shows nothing.
        if (mAdPostRollErrorLoading) {
            completionCallbacksListener.onPostRollError()
            return
        }
        val postRollAd = postRolls?.get(postRollIndex)
        // An invalid entry is skipped as a failed one is: the slot ends after the last entry,
        // otherwise the next ad is loaded, which re-enters through onAdLoaded.
        if (!validateAd(postRollAd, postRollIndex, 882)) {
            advancePostRoll()
            return
        }

        adVideoPanelPresenter = AdVideoPanelPresenter(
            ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer
        )
        ifNeedTrackMainContentEnd()
        adVideoPanelPresenter.start(ValvoroSDK.getInstance(), postRollAd, playerDataSource.drmInfo, object : AdVideoPanelPresenter.AdCallbacksListener {
            // Tracks the start and the ad state and labels the panel. In this slot the heartbeat
            // is left running and the loading view is not hidden.
            override fun onStart() {
                trackCreativeStart(POSTROLL)
                setTrackerToAdState()
                if (isPlayerHidden) {
                    adVideoPanelPresenter.pause()
                }

                val advertInfo = postRollAd!!.info as VideoAdInfo
                mIsAdPlaying = true
                completionCallbacksListener.onPostRollStarted(advertInfo.getId())
                mAdVideoPanel.show()
                mAdVideoPanel.showAdvertLabel(postRolls?.size ?: 0, postRollIndex)
            }

            // After the last entry, finishPostRoll runs before the error is reported.
            override fun onError(ex: Exception) {
                mAdVideoPanel.hideLoading()

                trackCreativeError(POSTROLL, ex)
                Loggi.e(TAG, "ADVERT_ERROR: " + ex.message)
                postRollIndex++
                if (postRollIndex >= (postRolls?.size ?: 0)) {
                    finishPostRoll()
                    completionCallbacksListener.onPostRollError()
                }
            }

            override fun updateTime(currentMillis: Int, fullTime: Int) {}
            override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}
            // Skip, completion and closing click share the same end check. Once postRollIndex
            // reaches the list size, completion is reported, sound is restored if it was muted,
            // and finishPostRoll runs.
            override fun onSkipClicked() {
                trackCreativeSkip(POSTROLL)
                Loggi.w(TAG, "ADVERT SKIPPED: $postRollIndex")
                postRollIndex++
                if (postRollIndex >= (postRolls?.size ?: 0)) {
                    completionCallbacksListener.onPostRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishPostRoll()
                }
            }

            override fun onCompletion() {
                Loggi.w(TAG, "ADVERT_COMPLETE:$postRollIndex")
                postRollIndex++
                trackCreativeEnd(POSTROLL)
                if (postRollIndex >= (postRolls?.size ?: 0)) {
                    completionCallbacksListener.onPostRollCompleted()
                    if (volumeState === VolumeState.MUTED) {
                        setVolumeEnabled(true)
                    }
                    finishPostRoll()
                }
            }

            // AdCloseEnum.YES moves to the next entry and may end the slot before the click is
            // reported. Any other value pauses the ad and reports a pause first.
            override fun onClickThrough(url: String, closeAct: AdCloseEnum) {
                trackAdvertClick(POSTROLL)
                if (closeAct === AdCloseEnum.YES) {
                    postRollIndex++
                    if (postRollIndex >= (postRolls?.size ?: 0)) {
                        completionCallbacksListener.onPostRollCompleted()
                        if (volumeState === VolumeState.MUTED) {
                            setVolumeEnabled(true)
                        }
                        finishPostRoll()
                    }

                    completionCallbacksListener.onClickThrough(url)
                } else {
                    adVideoPanelPresenter.pause()
                    completionCallbacksListener.onPostRollPaused()
                    completionCallbacksListener.onClickThrough(url)
                }
            }

            // Like pre-rolls, post-rolls apply mute through updateMuteState and leave onMute as a
            // no-op.
            override fun updateMuteState(mute: Boolean) {
                Loggi.d(TAG, "mute postroll=$mute")
                setVolumeEnabled(!mute)
            }

            override fun onPlayClick() {
                setTrackerOnResume()
            }

            override fun onPauseClick() {
                setTrackerOnBackground()
            }

            override fun onStopClick() {}
            override fun onPreviousClick() {}
            override fun onNextClick() {}
            override fun onQualityClick() {}
            override fun showQualityControl(qualities: List<Quality>) {}
            override fun onMute(mute: Boolean) {}
            override fun updateBufferingInfo(percent: Int) {}
            override fun onSeek(position: Int) {}
            override fun onMetadataUpdate(metadata: Metadata, timestamp: String) {}
        })
    }

    /**
     * Returns false for a null entry, an entry without info, or info that is not VideoAdInfo, and
     * logs the slot and position that failed; callers skip such entries. placementType only picks
     * the log label, and any code outside the four is logged as Unknown.
     */
    private fun validateAd(ad: Ad?, position: Int, placementType: Int): Boolean {
        // placement type codes: 881 pre-roll, 882 post-roll, 883 pause-roll, 884 mid-roll
        val adType = when (placementType) {
            881 -> "PreRoll"
            882 -> "PostRoll"
            883 -> "PauseRoll"
            884 -> "MidRoll"
            else -> "Unknown"
        }
        if (ad == null) {
            Loggi.e(TAG, "$adType is null in position: $position")
            return false
        }
        if (!ad.hasAdInfo()) {
            Loggi.e(TAG, "$adType has empty info in position: $position")
            return false
        }
        if (ad.info !is VideoAdInfo) {
            Loggi.w(TAG, "$adType info ad is not VideoAdInfo")
            return false
        }
        return true
    }

    /**
     * TAG is used for per-ad detail, TAG_ADVERT when a slot is entered, and TAG_RESTRICTION when a
     * slot is dropped under RESTRICTION.
     */
    companion object {
        private const val TAG = "LegacyValvoroTVPlayer"
        private const val TAG_ADVERT = "ADVERT"
        private const val TAG_RESTRICTION = "RESTRICTION_IS_ACTIVE"
    }
}
