package ru.valvoro.ctc_android_adsdk.adSettings

import ru.valvoro.models.Ad

/**
 * A listener that client can supply in order to receive callbacks for vast parsing status.
 */
interface VastProcessingListener {
    /**
     * Called when a wrapper ad is received.
     */
    fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String)

    /**
     * Called when failed to unwrap wrapper ad.
     */
    fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String)

    /**
     * Called when no ad is available after unwrapping wrapper ad.
     */
    fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String)

    /**
     * Called before an ad will start playing.
     *
     * @param ad ad data base.
     */
    fun startPlayingAd(ad: Ad.InLine, vastSessionId: String)

    /**
     * Called after an ad finished playing.
     *
     * @param ad ad data base.
     */
    fun endPlayingAd(ad: Ad.InLine, vastSessionId: String)

    /**
     * Call when ad pod complete
     *
     * @param ad last InLine ad before wrapping
     */
    fun endProcessingAd(ad: Ad.InLine, vastSessionId: String)
}
