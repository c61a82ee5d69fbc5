/*
 * Runs an ad through a chain of lazily created GlobalScope deferreds: preprocessing the URL yields
 * a content provider, whose data prepares its ad view, whose meta forms the ad state, and play
 * attaches, plays and then detaches that view. Nothing starts until prepareAd, playAd or cancel
 * first touches a deferred. Each lazy is built once, so every later call shares the same results.
 * View work switches to Dispatchers.Main.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import android.view.ViewGroup
import com.yandex.mobile.ads.video.ValvoroAdViewerPreProcessorImpl
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

class AdViewer(
    val adSettings: AdSettings,
    val url: String = ""
) {
    /**
     * Throws when the inline view has no context. It is read during preprocessing, so the
     * Throwable surfaces on awaiting the preprocess deferred and everything chained after it.
     */
    private val hostContext
        get() = adSettings.inlineView().context ?: throw Throwable(
            "You must specify a view to display ads"
        )

    private val preprocessDeferred by lazy {
        GlobalScope.async {
            ValvoroAdViewerPreProcessorImpl(hostContext, adSettings).preprocess(url)
        }
    }

    private val dataDeferred by lazy {
        GlobalScope.async {
            preprocessDeferred.await()?.getData()?.await()
        }
    }

    /**
     * Awaits the view first, so the state is reported only after the ad view is prepared; a
     * missing provider or meta becomes NoBannerMeta.
     */
    private val stateDeferred by lazy {
        GlobalScope.async(Dispatchers.Main) {
            viewDeferred.await()
            preprocessDeferred.await()?.getMeta()?.await() ?: NoBannerMeta
        }
    }

    private val viewDeferred by lazy {
        GlobalScope.async {
            val data = dataDeferred.await()
            val contentProvider = preprocessDeferred.await()
            // A null provider yields a null view without calling prepare; prepare runs on Main
            // because it touches the view.
            val view = (contentProvider?.adView() as AdView?).also {
                withContext(Dispatchers.Main) { it?.prepare(data, adSettings) }
            }
            return@async view
        }
    }

    private val prePlayDeferred by lazy {
        GlobalScope.async {
            val adState = stateDeferred.await()
            val adVideoView = viewDeferred.await()
            // With NoBannerMeta nothing is attached and null flows on, so playDeferred skips play.
            if (adState is NoBannerMeta) return@async null
            val playerView = adSettings.inlineView()
            withContext(Dispatchers.Main) {
                playerView.addView(adVideoView as View)
            }
            return@async adVideoView
        }
    }

    private val playDeferred by lazy {
        GlobalScope.async {
            val videoCard = prePlayDeferred.await() ?: return@async null
            videoCard.play()
        }
    }

    fun cancel() {
        GlobalScope.launch(Dispatchers.Main) {
            viewDeferred.await()?.release()
        }
    }

    // Playback errors are swallowed; the ad view is detached in any case.
    private val postPlayDeferred by lazy {
        GlobalScope.async {
            try {
                playDeferred.await()
            } catch (ex: Exception) {
            } finally {
                withContext(Dispatchers.Main) {
                    reattachAdView()
                }
            }
        }
    }

    /**
     * Returns the same Deferred on every call, so playAd starts the playback chain only once.
     */
    fun playAd() = postPlayDeferred

    fun prepareAd(): Deferred<AdMeta> = stateDeferred

    fun restoreAd() {
        GlobalScope.launch(Dispatchers.Main) {
            val adVideoView = viewDeferred.await()
            // Returns when there is no view; otherwise the view is first removed from any current
            // parent, since Android rejects adding a view that still has one.
            adVideoView?: return@launch
            (adVideoView as? View)?.let {
                (it.parent as? ViewGroup)?.removeView(it)
            }
            val playerView = adSettings.inlineView()
            playerView.addView(adVideoView as View)
            adVideoView.play()
        }
    }

    internal suspend fun reattachAdView() {
        val adVideoView = viewDeferred.await()
        withContext(Dispatchers.Main) {
            (adVideoView as? View)?.let {
                (it.parent as? ViewGroup)?.removeView(it)
            }
        }
    }
}
