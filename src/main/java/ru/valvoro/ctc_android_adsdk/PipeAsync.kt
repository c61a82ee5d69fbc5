/*
 * Runs single over the deferreds in GlobalScope, so callers await one combined result without
 * blocking.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun <U, T: Collection<Deferred<U>>> pipeAsync(collection: T, condition: (U) -> Boolean = { true }): Deferred<U?> =
        GlobalScope.async { single(collection.iterator(), condition) }
