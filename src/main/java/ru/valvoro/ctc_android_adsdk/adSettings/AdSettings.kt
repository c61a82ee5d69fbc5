package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup
import ru.valvoro.models.RollType

/**
 * The settings for the ad.
 */
interface AdSettings : HSSAdConfig {
    /**
     * Listener. Call when ad for roll type was loaded or got error
     */
    val adLoadingCallback: ((RollType, Int, String) -> Unit)?

    /**
     * The group, into which the view will be added when banner appears.
     *
     * Группа, в которую будет добавлено окно при появлении объявления
     */
    val inlineView: () -> ViewGroup

    /**
     * Whether HTTPS should be forced.
     */
    val forceHttps: Boolean
}
