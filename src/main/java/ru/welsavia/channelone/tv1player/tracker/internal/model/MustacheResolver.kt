/*
 * Turns a tracker URL template into a request URL by replacing {{NAME}} tokens with URL-encoded
 * values. It owns one map of device and session defaults, built at construction. On each request
 * it refreshes the per-request entries, applies its own map, then applies the caller's
 * MustacheContainer, and finally deletes any token still unfilled. The two setters change the
 * stream type and timestamp between requests.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.NO_DATA
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.OS_NAME
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getAdvId
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getApplicationID
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getCurrentUserTime
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getDeviceModel
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getDeviceType
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getDeviceVendor
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getEventType
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getOsVersionMajor
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getOsVersionMinor
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getRandomU32Int
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getSdkVersion
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getSessionId
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getTimeZoneOffset
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getTnsDeviceType
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache.Companion.getUserId

class MustacheResolver {
    /**
     * Built once, so SID, UID and the other defaults stay fixed for the lifetime of this instance.
     */
    private val mustaches: MutableMap<Mustache, String> = createDefaultMustaches()

    /**
     * Synchronized because each call rewrites entries in the shared map before it reads them.
     */
    @Synchronized
    fun createValidUrl(mustacheContainer: MustacheContainer, urlWithMustaches: String): String {
        var url = urlWithMustaches
        refreshDynamicMustaches()
        // Resolver entries are applied first, so for a key present in both maps, such as EVENT_TS,
        // the token is already gone and the container's value has no effect; matching ignores
        // case, so {{sid}} is replaced too.
        for (entry in mustaches) {
            val key = entry.key
            // Values are encoded, e.g. a space becomes %20, so they cannot break the URL
            // structure.
            val value = Uri.encode(entry.value)
            url = url.replace(key.mustacheKey, value, true)
        }
        //examine mustaches from other places
        for (entry in mustacheContainer.mustachesForRequest) {
            val key = entry.key
            val value = Uri.encode(entry.value)
            url = url.replace(key.mustacheKey, value, true)
        }

        // Tokens that neither map filled are stripped, leaving an empty value.
        return url.removeUnknownMustaches()
    }


    private fun String.removeUnknownMustaches(): String {
        return Mustache.UNKNOWN_MUSTACHE.mustacheKey.toRegex().replace(this, "")
    }

    private fun createDefaultMustaches(): MutableMap<Mustache, String> {
        return EnumMap<Mustache, String>(Mustache::class.java).apply {
            //Device info
            put(Mustache.USER_OS_NAME, OS_NAME)
            put(Mustache.SDK_VERSION, getSdkVersion())
            put(Mustache.USER_OS_VER_MAJOR, getOsVersionMajor())
            put(Mustache.USER_OS_VER_MINOR, getOsVersionMinor())
            put(Mustache.DEVICE_VENDOR, getDeviceVendor())
            put(Mustache.DEVICE_MODEL, getDeviceModel())
            put(Mustache.CLIENT_TIME_ZONE_OFFSET, getTimeZoneOffset())
            put(Mustache.SID, getSessionId())
            put(Mustache.UID, getUserId())
            put(Mustache.APPLICATION_ID, getApplicationID())
            put(Mustache.TNS_DEVICE_TYPE, getTnsDeviceType())
            put(Mustache.DEVICE_TYPE, getDeviceType())
            put(Mustache.EVENT_TYPE, getEventType())
            // Starts at the main-video code 0 until setWasBlackoutedMustache changes it.
            put(Mustache.WAS_BLACKOUTED, StreamType.MAIN_VIDEO.value)
            // Holds the creation time of the resolver until setTimestampMustache replaces it.
            put(Mustache.STREAM_TS, getCurrentUserTime())
        }
    }

    private fun refreshDynamicMustaches() {
        mustaches[Mustache.EVENT_TS] = getCurrentUserTime()
        // The advertising id is looked up only once; after the first call it stays cached, even as
        // an empty NO_DATA, and is not looked up again.
        if (mustaches[Mustache.ADV_ID] == null)
            mustaches[Mustache.ADV_ID] = getAdvId() ?: NO_DATA
        // A new random value is drawn for every request.
        mustaches[Mustache.INSTANT_RAND_U32INT] = getRandomU32Int().toString()
    }

    fun setWasBlackoutedMustache(streamType: StreamType) {
        mustaches[Mustache.WAS_BLACKOUTED] = streamType.value
    }

    fun setTimestampMustache(timestamp: String) {
        mustaches[Mustache.STREAM_TS] = timestamp
    }
}
