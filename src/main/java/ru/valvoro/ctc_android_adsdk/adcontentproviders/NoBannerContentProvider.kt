/*
 * Represents the absence of an ad: both deferreds are the shared ones held by NoBannerMeta, and
 * there is never a view.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

object NoBannerContentProvider : AdContentProvider<Nothing> {

    override suspend fun getData(): Deferred<Any> = NoBannerMeta.dataPromise

    override suspend fun getMeta(): Deferred<AdMeta> = NoBannerMeta.metaPromise

    override fun adView(): Nothing? = null
}
