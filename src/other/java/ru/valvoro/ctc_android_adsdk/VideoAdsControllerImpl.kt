/*
 * Runs video ad rolls around a player's content. initialize parses an ad model from JSON, then
 * player callbacks start the pre-, pause-, pre-pause- and post-rolls, and playback positions fire
 * the mid- and content-rolls through track actions. Each roll becomes a RollAds, which builds
 * tagged ad URLs, checks whether any banner exists and plays ads up to a limit, possibly followed
 * by a promo. Only one roll is current at a time, because runRoll cancels the previous one before
 * it starts the next. While a roll plays, the player is told it cannot play and a black loading
 * layout covers the inline view.
 */
package ru.valvoro.ctc_android_adsdk

import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pro.sollarex.kodable.core.types.kodablePath
import pro.sollarex.kodable.core.utils.dekode
import ru.valvoro.core.DelayedArray
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.delayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdLoadingOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.view.OncePrecise
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.AdControllerListener
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener
import ru.valvoro.interfaces.adstate.NoBannerAdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.BasicRollDescription
import ru.valvoro.models.DomainAdModel
import ru.valvoro.models.HssAdModel
import ru.valvoro.models.RollType
import ru.valvoro.models.SirenAdModel
import ru.valvoro.models.kodable

@OptIn(ExperimentalUnsignedTypes::class)
class VideoAdsControllerImpl(
    private val player: Player,
    private var adSettings: AdSettings
) : PlayerListener, AdController {
    /**
     * Controller listeners. init adds the player here, so the player also receives the ready
     * notification that initialize sends.
     */
    private val listeners = MulticastDelegate<AdControllerListener>()

    /**
     * A non-null layout marks that the loading overlay is on screen. showLoading and hideLoading
     * use it as their guard.
     */
    private var layout: FrameLayout? = null
    private var loadingOverlay: AdLoadingOverlay? = null

    /**
     * One value for the controller's lifetime. Every roll sends it as the "pr" query parameter,
     * while each RollAds sends its own value as "eid1".
     */
    @ExperimentalUnsignedTypes
    private val randomId = Random.nextUInt()

    private var adModel: DomainAdModel? = null
    /**
     * Appended by initialize. playerPlayed drops each action whose process returns false.
     */
    private val trackActions = arrayListOf<TrackAction>()

    inner class RollAds(
        private val urls: List<String>,
        private val rollType: RollType,
        private val promoUrl: String?,
        private val limit: Int,
        private val settings: AdSettings
    ) {
        // Set to each viewer as players maps it. cancel and restoreState act only on this viewer.
        private var currentViewer: AdViewer? = null

        @ExperimentalUnsignedTypes
        private val randomId = Random.nextUInt()

        private val viewers: DelayedArray<Triple<AdViewer, Int, String>, Triple<AdViewer, Int, String>> by lazy {
            val preparedUrls = urls
                .filter { it.isNotEmpty() }
                .map {
                    // For example, an ad URL that already has a query keeps it and gets eid1, pr
                    // and then each custom parameter appended after it. Empty URLs were filtered
                    // out above, so the index counts only non-empty ones.
                    val uri = Uri.parse(it).buildUpon()
                        .appendQueryParameter("eid1", randomId.toString())
                        .appendQueryParameter("pr", this@VideoAdsControllerImpl.randomId.toString())
                    settings.customQueryParams().forEach { (name, value) ->
                        uri.appendQueryParameter(name, value)
                    }
                    uri.build().toString()
                }
                .mapIndexed { index, adUrl -> Triple(AdViewer(settings, adUrl), index, adUrl) }
                .delayed

            // Reports each viewer's index and final URL to adLoadingCallback and passes the triple
            // through unchanged.
            preparedUrls.map {
                settings.adLoadingCallback?.invoke(rollType, it.second, it.third)
                it
            }
        }

        // Only the prepare step, used by check to learn whether a banner exists before the player
        // is blocked.
        private val checkers by lazy { viewers.map { it.first.prepareAd() } }

        private val players by lazy {
            viewers.map {
                currentViewer = it.first
                GlobalScope.async {
                    // The ad is prepared again here. The pair keeps that meta beside the playback
                    // result so the predicate below can test the meta.
                    val bgAd = it.first.prepareAd()
                    val advertising = it.first.playAd()
                    bgAd.await() to advertising.await()
                }
            }
        }

        // The predicate is true for a no-banner meta. runRoll treats a NoBannerAdMeta result as
        // nothing to show.
        val check by lazy { checkers.pipeAsync { it is NoBannerAdMeta } }

        private val playDeferred by lazy {
            GlobalScope.async {
                val meta = check.await()

                // Only a VAST meta can mark the roll exclusive. Any other meta leaves it false.
                val exclusive = if (meta is VastAdMeta) meta.isExclusive else false
                var played = 0

                // No-banner results return true without counting. With limit 2 and no exclusivity,
                // the first banner gives played 1, and 1 < 2 is true; the second gives 2 < 2,
                // which is false. When exclusive, the first banner already gives false.
                players.pipeAsync {
                    if (it.first is NoBannerAdMeta) {
                        true
                    } else {
                        played += 1
                        (!exclusive || played != 1) && played < limit
                    }
                }.await()

                // An exclusive roll ends with the promo URL in a fresh viewer, and the roll waits
                // for it to finish.
                if (exclusive) {
                    promoUrl?.let { url ->
                        AdViewer(settings, url).playAd()?.also { it.await() }
                    }
                }
            }
        }

        // Cancels the check, the viewer in use and the whole play chain.
        fun cancel() {
            check.cancel()
            currentViewer?.cancel()
            playDeferred.cancel()
        }

        fun playAsync(): Deferred<Unit>? = playDeferred

        // Returns null when no viewer has been mapped yet.
        fun restoreState() = currentViewer?.restoreAd()
    }

    /**
     * Two-way wiring: the controller hears player events, and the player hears controller events.
     */
    init {
        player.listeners.addDelegate(this)
        listeners.addDelegate(player)
    }

    private var currentRollAds: RollAds? = null

    override fun cancel() {
        currentRollAds?.cancel()
    }

    /**
     * Only a String or a ByteArray is accepted; a ByteArray is decoded with the platform's default
     * charset. Each call appends to trackActions without clearing it.
     */
    override fun initialize(initData: Any, jsonPath: String?) {
        val model = when (initData) {
            is String -> parseModel(initData, jsonPath)
            is ByteArray -> parseModel(String(initData), jsonPath)
            else -> throw UnsupportedOperationException()
        }

        // Each mid-roll point becomes a track action that launches that point's URLs with the
        // shared mid-roll limit.
        trackActions += model.midRoll.rollData.map {
            OncePrecise(
                it.point,
                1.0
            ) {
                launchRoll(RollType.midroll, it.preparedUrls, it.promoUrl, model.midRoll.limit)
            }
        }

        trackActions += model.contentRoll.rollData.map {
            OncePrecise(
                it.point,
                1.0
            ) {
                launchRoll(RollType.contentroll, it.preparedUrls, it.promoUrl, model.contentRoll.limit)
            }
        }

        // Mid-roll points come first, then content-roll points, unsorted.
        listeners { listener ->
            listener.onAdControllerReady(
                this@VideoAdsControllerImpl,
                model.midRoll.rollData.map { it.point } + model.contentRoll.rollData.map { it.point }
            )
        }

        adModel = model
    }

    /**
     * Tries the Siren format first. Any exception falls back to the Hss format, and a failure
     * there propagates out of initialize.
     */
    private fun parseModel(s: String, jsonPath: String?): DomainAdModel {
        return try {
            SirenAdModel::class.kodable().dekode(s, jsonPath?.kodablePath()).toDomainModel()
        } catch (e: Exception) {
            HssAdModel::class.kodable().dekode(s, jsonPath?.kodablePath()).toDomainModel()
        }
    }

    /**
     * Before initialize sets adModel, these player events start no roll.
     */
    override fun playerDidEndPlaying() {
        adModel?.also {
            playDescribedRoll(RollType.postroll, it.postRoll, false)
        }
    }

    /**
     * Each position update runs every remaining track action.
     */
    override fun playerPlayed(timeFromStart: Double) {
        trackActions.retainProcessable(timeFromStart)
    }

    override fun playerWillContinue() {
        adModel?.also {
            playDescribedRoll(RollType.pauseroll, it.pauseRoll, false)
        }
    }

    override fun playerWillPause() {
        adModel?.also {
            playDescribedRoll(RollType.prepauseroll, it.prePauseRoll, false)
        }
    }

    override fun playerWillStartPlaying() {
        adModel?.also {
            // Only the preroll blocks playback before its banner check.
            playDescribedRoll(RollType.preroll, it.preRoll, true)
        }
    }

    override fun refresh() {
        currentRollAds?.restoreState()
    }

    // Rolls run on the main thread, so the overlay and the current roll are never changed by two
    // rolls at once.
    private fun playDescribedRoll(rollType: RollType, description: BasicRollDescription, needBlock: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            prepareRoll(description.rollData.urls, rollType, description.rollData.promoUrl, description.limit, needBlock)
        }
    }

    @ExperimentalUnsignedTypes
    private fun launchRoll(rollType: RollType, urls: List<String>, promoUrl: String?, limit: Int) {
        // Same path as playDescribedRoll, but it never blocks before the check.
        GlobalScope.launch(Dispatchers.Main) {
            prepareRoll(urls, rollType, promoUrl, limit, false)
        }
    }

    private suspend fun showLoading() {
        // Keeps a preroll from stacking a second overlay, since prepareRoll and runRoll each call
        // showLoading for it.
        if (layout != null) {
            return
        }

        val container = adSettings.inlineView()
        // With no context, no overlay is shown and layout stays null.
        val context = container.context ?: return

        // Only VAST settings can supply a custom overlay. Otherwise the default loading layout is
        // inflated.
        loadingOverlay = (adSettings as? VastSettings)?.adLoadingOverlayProducer?.invoke()

        withContext(Dispatchers.Main) {
            layout = FrameLayout(context)
            layout?.setBackgroundColor(Color.BLACK)
            val loadingView = loadingOverlay?.view ?: LayoutInflater.from(context)
                .inflate(R.layout.view_loading_v, container, false)
            layout?.addView(loadingView)
            container.addView(layout)

            loadingOverlay?.startLoadingAnimation()
        }
    }

    private suspend fun hideLoading() {
        // A preroll reaches this twice, in runRoll and in prepareRoll's finally, and the second
        // call returns here.
        if (layout == null) {
            return
        }

        withContext(Dispatchers.Main) {
            (layout?.parent as? ViewGroup)?.also { parent ->
                parent.removeView(layout)
            }

            loadingOverlay?.endLoadingAnimation()
        }
        // Rolls run on the main thread, so no showLoading runs between the removal and this.
        layout = null
    }

    @ExperimentalUnsignedTypes
    private suspend fun runRoll(urls: List<String>, rollType: RollType, promoUrl: String?, limit: Int) {
        // Cancels the previous roll before replacing it, so its viewer stops.
        currentRollAds?.cancel()
        val rollAds = RollAds(urls, rollType, promoUrl, limit, adSettings)
        currentRollAds = rollAds

        // With no banner, the player is never blocked for this roll.
        if (rollAds.check.await() is NoBannerAdMeta) {
            return
        }

        player.setCanPlay(false)
        showLoading()
        rollAds.playAsync()?.join()
        hideLoading()
        player.setCanPlay(true)
    }

    @ExperimentalUnsignedTypes
    private suspend fun prepareRoll(urls: List<String>, rollType: RollType, promoUrl: String?, limit: Int, needBlock: Boolean) {
        // Nothing to show means the player is not blocked and the current roll is not replaced.
        if (!hasUrls(urls, promoUrl)) {
            return
        }

        if (needBlock) {
            player.setCanPlay(false)
            showLoading()
        }

        try {
            runRoll(urls, rollType, promoUrl, limit)
        } finally {
            // This also runs when runRoll returned early with no banner or its check was
            // cancelled, so the preroll always releases the player.
            if (needBlock) {
                hideLoading()
                player.setCanPlay(true)
            }
        }
    }

    /**
     * For example, URLs ["", ""] with a null promo give false, while an empty list with a
     * non-empty promo gives true. TextUtils.isEmpty treats null and "" alike.
     */
    private fun hasUrls(list: List<String>, url: String?): Boolean {
        if (!TextUtils.isEmpty(url)) {
            return true
        }

        if (list.isEmpty()) {
            return false
        }

        return list.any { !TextUtils.isEmpty(it) }
    }
}

/**
 * Keeps only actions whose process returns true for this position.
 */
internal fun MutableList<TrackAction>.retainProcessable(position: Double) {
    retainAll { it.process(position) }
}

/**
 * Default AdController factory, which builds a VideoAdsControllerImpl for the given player and
 * settings.
 */
public fun AdController.Companion.defaultAdController (player: Player, adSettings: AdSettings): AdController =
    VideoAdsControllerImpl(player, adSettings)
