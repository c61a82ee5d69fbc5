/*
 * Gathers the MRAID and VAST settings into one constructor whose defaults leave only the inline
 * view and activity context providers required. Views, contexts and query parameters are passed as
 * functions, so each is read when called rather than at construction. The two providers, the MRAID
 * state, full-screen flag and placement type are vars and can be replaced later.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature
import ru.valvoro.models.RollType

/**
 * The default URL handler fetches the context at call time and starts an ACTION_VIEW intent for
 * the parsed URL.
 */
class ComplexSettings (
    override var inlineView: () -> ViewGroup,
    override var activityContext: () -> Context,
    override val adLoadingCallback: ((RollType, Int, String) -> Unit)? = null,
    override val supportedFeature: Array<SupportedNativeFeature> = emptyArray(),
    override val fileTypes: Array<String> = emptyArray(),
    override var adState: MraidState = MraidState.loading,
    override var forceFullScreen: Boolean = false,
    override var placementType: PlacementType = PlacementType.inline,
    override val showUrlHandler: (String) -> Unit = { url ->
        activityContext()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    },
    override val playVideoHandler: (String) -> Unit = { },
    override val customQueryParams: () -> Map<String, String> = { emptyMap() },
    override val vastProcessingListener: VastProcessingListener? = null,
    override val vastViewOverlayProducer: (() -> VastViewOverlay)? = null,
    override val adLoadingOverlayProducer: (() -> AdLoadingOverlay)? = null,
    override val forceHttps: Boolean = false,
) : MraidSettings, VastSettings

/**
 * Returns a callback that ignores roll type, code and message; the receiving Context is not read.
 */
public fun Context.defaultAdLoadingCallback(): (RollType, Int, String) -> Unit = { _, _, _ -> }
