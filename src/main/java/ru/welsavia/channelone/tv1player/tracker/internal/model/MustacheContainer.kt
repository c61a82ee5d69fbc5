/*
 * Holds per-event placeholder values in an EnumMap that callers fill through the setters before a
 * URL is built. MustacheResolver reads this same live map through mustachesForRequest and
 * substitutes its values after its own defaults. Values persist until they are overwritten, so a
 * reused container carries earlier ones forward.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.EnumMap
import ru.welsavia.channelone.tv1player.player.model.AdType

class MustacheContainer {
    private val mustaches = EnumMap<Mustache, String>(Mustache::class.java)

    /**
     * Returns the backing map itself, so later setter calls show through to anyone holding it.
     */
    val mustachesForRequest
        get() = mustaches

    /**
     * Falls back to "unknown event" when no name was set.
     */
    val eventName
        get() = mustaches[Mustache.EVENT_NAME] ?: "unknown event"

    fun setEventName(eventName: String) {
        mustaches[Mustache.EVENT_NAME] = eventName
    }

    fun setErrorTitle(throwable: Throwable) {
        // Keeps only the simple class name, e.g. java.io.IOException gives IOException; a name
        // with no dot gives an empty string.
        val errorTitle = throwable::class.java.name.substringAfterLast(".", "")
        mustaches[Mustache.ERROR_TITLE] = errorTitle
    }

    fun refreshTime() {
        mustaches[Mustache.EVENT_TS] = Mustache.getCurrentUserTime()
    }

    /**
     * AdType values not listed here leave any earlier position in place.
     */
    fun setAdPosition(type: AdType) {
        when (type) {
            AdType.PREROLL -> mustaches[Mustache.AD_POSITION] = "preroll"
            AdType.POSTROLL -> mustaches[Mustache.AD_POSITION] = "postroll"
            AdType.MIDROLL -> mustaches[Mustache.AD_POSITION] = "midroll"
            AdType.PAUSEROLL -> mustaches[Mustache.AD_POSITION] = "pauseroll"
            else -> Unit
        }
    }

    /**
     * Each counter is stored through its toString, overwriting the values from any earlier call.
     */
    fun setTimers(timersContainer: TimerCountsContainer) {
        mustaches[Mustache.CLIENT_AD_SEC] = timersContainer.adTime.toString()
        mustaches[Mustache.BUFFERING_SEC] = timersContainer.bufferingTime.toString()
        mustaches[Mustache.CONTENT_SEC] = timersContainer.mainContentTime.toString()
        mustaches[Mustache.PAUSE_SEC] = timersContainer.pausedTime.toString()
        mustaches[Mustache.INIT_SEC] = timersContainer.initTime.toString()
        mustaches[Mustache.BLACKOUT_SEC] = timersContainer.blackOutTime.toString()
        mustaches[Mustache.PREPARING_SEC] = timersContainer.preparingTime.toString()
    }
}
