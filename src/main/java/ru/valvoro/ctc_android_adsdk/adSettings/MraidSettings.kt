package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

/**
 * The settings for the MRAID ad units.
 */
interface MraidSettings : AdSettings {
    /**
     * The activity the ad runs in.
     */
    val activityContext: () -> Context

    /**
     * Native features reported to the creative as supported.
     */
    val supportedFeature: Array<SupportedNativeFeature>

    /**
     * The current MRAID state of the ad.
     */
    var adState: MraidState

    val forceFullScreen: Boolean

    val placementType: PlacementType

    /**
     * Opens a URL the creative asks to open.
     */
    val showUrlHandler: (String) -> Unit

    /**
     * Plays a video URL the creative asks to play.
     */
    val playVideoHandler: (String) -> Unit
}
