package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred

// Awaits the deferreds in order; a value that satisfies the condition is replaced by a later
// non-null result, if there is one.
suspend fun <U> single(iterator: Iterator<Deferred<U>>, condition: (U) -> Boolean): U? =
    if (!iterator.hasNext()) {
        null
    } else {
        // A null result or one failing the condition ends the walk at once, and later deferreds
        // are never awaited.
        val u = iterator.next()?.await()
        if (u == null || !condition(u)) {
            u
        } else {
            // Falls back to the current value only when every later deferred yields null or the
            // iterator runs out.
            single(iterator, condition) ?: u
        }
    }
