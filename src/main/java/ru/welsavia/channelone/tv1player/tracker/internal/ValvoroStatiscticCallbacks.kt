/*
 * Event hooks a statistics tracker implements: ad slot and creative lifecycle with AdType, main
 * content end, pause end and errors, blackout, init completion, stream failure, and the two
 * periodic heartbeats.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.player.model.AdType

interface ValvoroStatiscticCallbacks {

    fun adSlotEnd(type: AdType)

    fun advertClick(type: AdType)

    fun blackoutStart()

    fun creativeEnd(type: AdType)

    fun creativeError(type: AdType, error: Throwable)

    fun creativeRequest(type: AdType)

    fun creativeSkip(type: AdType)

    fun creativeStart(type: AdType)

    fun firstPlayOrAd()

    fun heartbeat()

    fun heartbeatTns()

    fun mainContentEnd()

    fun mainContentError(error: Throwable?)

    fun mainContentPauseEnd()

    fun playerInitComplete()

    fun streamFail()
}
