/*
 * Plays a VAST ad response inside a full-size black FrameLayout and reports progress to a
 * processing listener and an overlay. prepare stores the parsed VAST and settings, inflates the
 * player layout and attaches an overlay whose actions come back through the
 * VastViewOverlayListener methods. prepare must run before getMeta, play or any overlay callback,
 * because vast and vastViewOverlay are lateinit and the lazy chains read them. Each ad is
 * unwrapped asynchronously into an inline ad. getMeta derives a banner meta from those results,
 * and play creates one PlayerItem per loaded ad and waits for each playback to end.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.delayed
import ru.valvoro.ctc_android_adsdk.PlayerLayerView
import ru.valvoro.ctc_android_adsdk.PlayerLayerViewDelegate
import ru.valvoro.ctc_android_adsdk.PlayerState
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension
import ru.valvoro.models.MediaFile
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VAST
import ru.valvoro.models.VideoClick

class VASTView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdView, VastViewOverlayListener {
    private lateinit var vast: VAST
    /**
     * The item now playing. Overlay callbacks, release and the fullscreen click all act on it, and
     * each PlayerItem created in playAds replaces it.
     */
    private var playerItem: PlayerItem? = null
    /**
     * Set to true in setupPlayer. Until then goto returns at once, so clicks before the first ad
     * is set up do nothing.
     */
    private var gotoEnabled: Boolean = false

    /**
     * An ad yields a banner meta only if it has a file with one of these MIME types, and
     * PlayerItem picks its playable files from the same list.
     */
    var mediaFileTypes: Array<String> = arrayOf("video/mp4")
    private var clickableAd: Boolean = false
    private lateinit var vastViewOverlay: VastViewOverlay

    override val multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()
    /**
     * Random id sent with every vastProcessingListener call, which ties those calls to this view
     * instance.
     */
    private val uuid: String = UUID.randomUUID().toString()

    /**
     * Builds one deferred inline ad per entry. Pods supply their second element when any exist,
     * otherwise the plain ads list is used. Nulls are dropped, the list passes through delayed,
     * and each ad is unwrapped by loadInLineAsync. Because the list is lazy, loading starts only
     * when getMeta or play first touches it, and both share the same deferreds.
     */
    private val vastAds by lazy {
        (if (vast.pods.isNotEmpty()) vast.pods.map { it.second } else vast.ads.toList()).filterNotNull().delayed.map { ad ->
            loadInLineAsync(ad)
        }
    }

    /**
     * Gives NoBannerMeta when the ad failed to unwrap, its first creative is not linear, or no
     * media file has an accepted type. Otherwise it gives a VastAdMeta carrying the first
     * Exclusive extension's value, or false when there is none.
     */
    private val vastMetas by lazy {
        vastAds.map { adPromise ->
            GlobalScope.async {
                val ad = adPromise.await() ?: return@async NoBannerMeta
                val linearCreative = ad.creatives.firstOrNull() as? Creative.Linear
                    ?: return@async NoBannerMeta
                linearCreative.mediaFiles.firstOrNull { mediaFileTypes.contains(it.type) }
                    ?: return@async NoBannerMeta
                val exclusiveExtension =
                    ad.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()
                return@async VastAdMeta(exclusiveExtension?.value ?: false)
            }
        }
    }

    private val metaPromise by lazy {
        // Combines the per-ad metas through pipeAsync, accepting only results that are not
        // NoBannerMeta, and falls back to NoBannerMeta when that yields null.
        GlobalScope.async { pipeAsync(vastMetas) { it !is NoBannerMeta }.await() ?: NoBannerMeta }
    }

    /**
     * Each job waits for its ad to load and skips ads that failed to unwrap. It then makes a new
     * PlayerItem current and, on the main thread, wraps item.play() between startPlayingAd and
     * endPlayingAd. join returns once the item's coroutine has received an event or caught an
     * exception.
     */
    private val playAds by lazy {
        return@lazy vastAds.map { loadPromise ->
            GlobalScope.async<Unit> {
                val ad = loadPromise.await() ?: return@async
                val item = PlayerItem(ad)
                playerItem = item
                withContext(Dispatchers.Main) {
                    settings?.vastProcessingListener?.startPlayingAd(ad, uuid)
                    item.play().join()
                    settings?.vastProcessingListener?.endPlayingAd(ad, uuid)
                }
            }
        }
    }

    private val playPromise by lazy {
        // play() awaits this single lazy deferred, so calling it again does not replay the ads.
        GlobalScope.async { pipeAsync(playAds).await() }
    }

    init {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * An exception that escapes unwrapAd surfaces only when this deferred is awaited.
     */
    private fun loadInLineAsync(ad: Ad) = GlobalScope.async { unwrapAd(ad) }

    /**
     * Passing false removes a click listener set earlier, and a listener set here opens the
     * click-through with the Fullscreen context.
     */
    private fun setClickableAd(clickable: Boolean) {
        vastViewOverlay.canGoto(clickable)
        clickableAd = clickable
        if (clickable) findViewById<PlayerLayerView>(R.id.player_layer)?.setOnClickListener {
            playerItem?.goto(
                VastViewGoToContext.Fullscreen
            )
        }
        else findViewById<PlayerLayerView>(R.id.player_layer)?.setOnClickListener(null)
    }

    override suspend fun getMeta() = metaPromise.await()
    /**
     * These overlay callbacks do nothing while no item exists.
     */
    override fun onClose() = playerItem?.close() ?: Unit

    override fun onGoto(context: VastViewGoToContext) {
        playerItem?.goto(context)
    }

    override fun onPlay() {
        // resume also fires the resume tracking event.
        playerItem?.resume()
        vastViewOverlay.isPlaying(true)
    }

    override fun onSkip() = playerItem?.skip() ?: Unit

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing window focus pauses the player view directly, without a pause tracking event, and
        // marks the overlay as not playing.
        if (!hasWindowFocus) {
            findViewById<PlayerLayerView>(R.id.player_layer)?.pause()
            vastViewOverlay.isPlaying(false)
        }
    }

    override suspend fun play() { playPromise.await() }
    private var settings: VastSettings? = null
    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        // data must be a VAST or the cast throws. Settings that are not VastSettings become null,
        // which silences listener callbacks and makes forceHttps false.
        vast = data as VAST
        settings = adSettings as? VastSettings
        // Inflating into this view provides the player_layer that PlayerItem and setClickableAd
        // look up.
        LayoutInflater.from(context).inflate(R.layout.view_vast_v, this, true)
        setBackgroundColor(Color.BLACK)

        // Uses the settings' producer when one is given, otherwise AdSDKVastViewOverlay. The
        // overlay is added after the inflated layout, so it draws above the player.
        vastViewOverlay = settings?.vastViewOverlayProducer?.invoke() ?: AdSDKVastViewOverlay(context)
        vastViewOverlay.setActionListener(this)
        addView(vastViewOverlay.view)
    }

    override fun release() {
        // Only pauses and releases the current player. Nothing is sent on its events channel.
        playerItem?.reset()
    }

    /**
     * Follows wrapper ads down to an inline ad, with level counting the hops. The call at level 5
     * throws, and the catch block of the level-4 call catches that, so a chain that is too deep
     * ends as null. Input that is neither inline nor wrapper, including null, returns null.
     */
    private suspend fun unwrapAd(ad: Ad?, level: Int = 0): Ad.InLine? = if (level >= 5) throw Exception("Vast loading recursion")
    else when (ad) {
        is Ad.InLine -> {
            settings?.vastProcessingListener?.endProcessingAd(ad, uuid)
            ad
        }
        is Ad.Wrapper -> {
            settings?.vastProcessingListener?.gotWrapperAd(ad, uuid)
            @Suppress("TooGenericExceptionCaught")
            try {
                val xml = NetworkManagerImpl.getData(
                    ad.referenceUri, settings?.forceHttps ?: false
                )
                val ads = VAST.init(xml).ads
                // Only the first ad of the fetched document is followed, and it is combined with
                // this wrapper through the Ad plusAssign operator.
                val nextAd = ads.firstOrNull()
                if (nextAd != null) {
                    nextAd += ad
                } else {
                    settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(ad, uuid)
                }
                // A null next ad falls into the else branch on the next call and ends the chain
                // with null.
                unwrapAd(nextAd, level + 1)
            } catch (e: Exception) {
                // Any failure, including a deeper recursion-limit throw, is reported, hits this
                // wrapper's error URLs and yields null.
                settings?.vastProcessingListener?.gotErrorWhileUnwrap(ad, e, uuid)
                ad.errors.forEach { hitUrl(Uri.parse(it)) }
                null
            }
        }
        else -> {
            null
        }
    }

    private fun updateCounter(counter: Double, duration: Double) {
        // Posts to the main thread so callers on any thread can update the overlay.
        GlobalScope.launch(Dispatchers.Main) {
            vastViewOverlay.updateCounter(counter, duration)
        }
    }

    /**
     * Plays one inline ad in the shared player layer. play() sets up the player and suspends on
     * events until onPlayedToEnd, close, skip or error sends to it.
     */
    inner class PlayerItem(val ad: Ad.InLine) : PlayerLayerViewDelegate {
        val vastView: VASTView get() = this@VASTView
        private var skippable: Boolean = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) {
                    vastViewOverlay.canSkip(value)
                }
            }
        private var closable: Boolean = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) {
                    vastViewOverlay.canClose(value)
                }
            }
        private var playing = false
        /**
         * Looked up once at construction. If the layout is not inflated this is null, and every
         * player call below does nothing.
         */
        private val playerView: PlayerLayerView? = findViewById(R.id.player_layer)
        private var adId: String? = null
        /**
         * first() throws NoSuchElementException when the ad has no linear creative, so
         * constructing a PlayerItem fails for such ads.
         */
        private val linear: Creative.Linear = ad.creatives.filterIsInstance<Creative.Linear>()
            .first()
        var file: MediaFile? = null
        private val mediaFiles: Array<MediaFile?> =
            linear.mediaFiles.filter { mediaFileTypes.contains(it.type) }.toTypedArray()
        /**
         * A rendezvous channel: send suspends until play's receive takes the value, which is why
         * each sender launches its own coroutine.
         */
        private val events = Channel<Boolean>()

        var isActive: Boolean = false
            set(value) {
                field = value
                if (value) playerView?.listener = this
                else {
                    playerView?.listener = null
                    playerView?.pause()
                }
            }

        init {
            isActive = true
        }

        private fun setupPlayer() {
            // Resets the overlay and the view to defaults before the extensions apply: title from
            // resources, goto enabled, clicks off, no skip or close.
            updateCounter(0.0, linear.duration)
            playerView?.pause()
            isActive = true
            skippable = false
            closable = false
            setLoading(true)
            setInteractive(false)
            playing = false
            gotoEnabled = true
            setClickableAd(false)
            vastViewOverlay.adTitleText(resources.getText(R.string.default_ad_title).toString())

            // Quartile handlers fire at fractions of the linear duration. For a duration of 20
            // they fire at 5, 10 and 15, and the Any handler passes each value it gets to
            // updateCounter.
            playerView?.pointsHandlers?.addAll(arrayListOf(Once(linear.duration * 0.25) {
                track(
                    TrackingEvent.EventType.firstQuartile
                )
            },
                Once(linear.duration * 0.5) { track(TrackingEvent.EventType.midpoint) },
                Once(linear.duration * 0.75) {
                    track(
                        TrackingEvent.EventType.thirdQuartile
                    )
                },
                Any { updateCounter(it, linear.duration) }))

            // Extensions run after the defaults so they can replace the title and clickability.
            // SkipTime and SkipTime2 add handlers at their own times that enable skip and close,
            // and FiveSecondPoint hits its URL at 5.0.
            ad.extensions.forEach {
                when (it) {
                    is Extension.LinkTxt -> vastViewOverlay.adLinkText(it.value)
                    is Extension.AdTitle -> vastViewOverlay.adTitleText(it.value)
                    is Extension.IsClickable -> setClickableAd(it.value)
                    is Extension.SkipTime -> playerView?.pointsHandlers?.add(
                        Once(
                            it.value
                        ) { skippable = true })
                    is Extension.SkipTime2 -> playerView?.pointsHandlers?.add(
                        Once(
                            it.value
                        ) { closable = true })
                    is Extension.FiveSecondPoint -> playerView?.pointsHandlers?.add(
                        Once(5.0) { hitUrl(it.value) }
                    )
                    else -> Unit
                }
            }

            playerView?.listener = this
            // Starts at time 0 with no bitrate cap.
            selectMediaFile(0.0, Double.MAX_VALUE)
        }

        private fun onPlayedToEnd() {
            track(TrackingEvent.EventType.complete)
            // This send lets play() return. reset then frees the player.
            GlobalScope.launch {
                events.send(false)
            }
            reset()
        }

        private fun setInteractive(interactive: Boolean) {
            this@VASTView.setClickable(interactive)
            vastViewOverlay.isInteractive(interactive)
        }

        private fun setLoading(loading: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                vastViewOverlay.isLoading(loading)
            }
        }

        fun close() {
            track(TrackingEvent.EventType.close)
            reset()
            GlobalScope.launch {
                playerItem?.events?.send(false)
            }
        }

        fun error() {
            // Hits the error URLs, lets play() return, notifies the AdViewListeners through
            // multicast and frees the player.
            playerItem?.ad?.errors?.forEach { hitUrl(Uri.parse(it)) }
            GlobalScope.launch {
                events.send(false)
            }
            multicast { onAdError(this@VASTView) }
            reset()
        }

        fun goto(goTocontext: VastViewGoToContext) {
            // Non-through clicks are only tracked. The first through click opens an ACTION_VIEW
            // intent, but only if some activity resolves it, and the Label context also hits the
            // AddClick URLs. After the intent opens, a CloseAct value of true closes the ad; false
            // or no CloseAct pauses it.
            if (!gotoEnabled) return
            if (goTocontext == VastViewGoToContext.Label) {
                ad.extensions.filterIsInstance<Extension.AddClick>().forEach { hitUrl(it.value) }
            }
            linear.videoClicks.filter { it.type != VideoClick.ClickType.through }
                .map { it.clickUrl }.forEach { hitUrl(it) }
            val uri = linear.videoClicks.firstOrNull { it.type == VideoClick.ClickType.through }?.clickUrl
            if (uri != null) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                    when (ad.extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()?.value
                        ?: false) {
                        true -> close()
                        false -> pause()
                    }
                }
            }
        }

        fun pause() {
            track(TrackingEvent.EventType.pause)
            playerView?.pause()
        }

        /**
         * Runs on the main thread and ends once any value arrives on events. Exceptions from setup
         * or receive are caught and reported as the ad's error, so the job always completes and
         * the join in playAds returns.
         */
        fun play() = GlobalScope.launch(Dispatchers.Main) {
            try {
                setupPlayer()
                events.receive()
            } catch (e: Exception) {
                error()
            }
        }

        override fun playerIsPlaying(player: PlayerLayerView, playing: Boolean) {
            this.playing = playing
            setLoading(false)
        }

        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                PlayerState.ReadyToPlay -> {
                    // Impressions, custom tracking, start and creativeView fire only the first
                    // time this ad's ID is seen. A later ReadyToPlay only turns interaction back
                    // on.
                    if (adId != ad.id) {
                        adId = ad.id
                        (ad.extensions.filterIsInstance<Extension.CustomTracking>()
                            .mapNotNull { it.value } + ad.impression.mapNotNull { Uri.parse(it) }).forEach(
                            ::hitUrl
                        )
                        track(TrackingEvent.EventType.start)
                        track(TrackingEvent.EventType.creativeView)
                    }
                    setInteractive(true)
                }
                // The loader is shown for buffering only while the ad is not already playing.
                PlayerState.Buffering -> if (!playing) setLoading(true)
                PlayerState.BufferFinished -> setLoading(false)
                PlayerState.PlayedToTheEnd -> onPlayedToEnd()
                PlayerState.Error -> error()
                else -> Unit
            }
        }

        fun reset() {
            // Only stops and releases the player. isActive and the listener stay as they are.
            playerView?.pause()
            playerView?.releasePlayer()
            playing = false
        }

        fun resume() {
            track(TrackingEvent.EventType.resume)
            playerView?.play()
        }


        fun skip() {
            track(TrackingEvent.EventType.skip)
            ad.extensions.filterIsInstance<Extension.SkipAd>().forEach { hitUrl(it.value) }
            reset()
            GlobalScope.launch {
                playerItem?.events?.send(false)
            }
        }

        fun track(type: TrackingEvent.EventType) {
            // Hits every tracking URL of the given type on the linear creative. If none match,
            // nothing is sent.
            linear.trackingEvents.filter { it.type == type }.mapNotNull {
                Uri.parse(it.trackUrl)
            }.forEach { hitUrl(it) }
        }

        override fun playerPlayTimeDidChange(
            player: PlayerLayerView,
            currentTime: Double,
            totalTime: Double
        ) {
        }

        override fun playerLoadedTimeDidChange(
            player: PlayerLayerView,
            loadedDuration: Double,
            totalDuration: Double
        ) {
        }

        override fun playerBitrateChanged(
            player: PlayerLayerView,
            oldBitrate: Double,
            newBitrate: Double
        ) {
        }

        private fun selectMediaFile(time: Double, maxBitrate: Double) {
            // Prefers files whose bitrate is under maxBitrate, otherwise falls back to any
            // non-null file. The !! throws when no file has an accepted type. The same file is
            // never reloaded, and a new URL is seeked to time.
            val mediaFile = mediaFiles.filterNotNull().filter { it.bitrate < maxBitrate }.maxByOrNull { it.bitrate }
                ?: mediaFiles.filterNotNull().minByOrNull { it.bitrate < maxBitrate }!!
            if (file == mediaFile) return
            playerView?.playUrl(mediaFile.url)
            playerView?.seek(time)
            file = mediaFile
        }
    }

    /**
     * Passes the settings' forceHttps flag, or false when there are no settings, to
     * NetworkManagerImpl.touch.
     */
    internal fun hitUrl(uri: Uri) = NetworkManagerImpl.touch(uri, settings?.forceHttps ?: false)
}

internal fun String.decodeHtmlEntities(): String {
    // API 24 added the flags overload; older releases only have the one-argument form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
    } else {
        Html.fromHtml(this).toString()
    }
}
