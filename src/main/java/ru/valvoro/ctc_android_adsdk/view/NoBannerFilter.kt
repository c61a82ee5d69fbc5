/*
 * A predicate object that accepts only NoBannerMeta metadata.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal object NoBannerFilter : (AdMeta) -> Boolean {
    fun isNoBanner(it: AdMeta): Boolean {
        return it is NoBannerMeta
    }

    /**
     * Delegates to isNoBanner, so the object can be passed as a filter function directly.
     */
    override fun invoke(it: AdMeta): Boolean {
        return isNoBanner(it)
    }
}
