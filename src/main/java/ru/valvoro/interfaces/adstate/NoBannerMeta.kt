/*
 * Singleton exposing two GlobalScope deferreds: one finishes with Unit, the other resolves to this
 * object.
 */
package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object NoBannerMeta: NoBannerAdMeta {
    val dataPromise: Deferred<Unit> = GlobalScope.async {}
    val metaPromise: Deferred<NoBannerMeta> = GlobalScope.async { NoBannerMeta }
}
