/*
 * Defines the placeholders a tracker URL may contain, each as a literal {{NAME}} token, plus
 * companion helpers that produce device, app, time and identity values for them. MustacheResolver
 * builds its default map from these helpers once and refreshes a few of them on each request. The
 * companion holds no state of its own, so each call reads the platform or the helper singletons
 * afresh.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import android.os.Build
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

enum class Mustache(val mustacheKey: String) {
    USER_OS_NAME("{{USER_OS_NAME}}"),
    CDN("{{CDN}}"),
    AD_SYSTEM("{{AD_SYSTEM}}"),
    SRC_URL("{{SRC_URL}}"),
    PROJECT_ID("{{PROJECT_ID}}"),
    CLIENT_AD_SEC("{{CLIENT_AD_SEC}}"),
    EVENT_NAME("{{EVENT_NAME}}"),
    AD_WRAPPED("{{AD_WRAPPED}}"),
    SID("{{SID}}"),
    CONTENT_SEC("{{CONTENT_SEC}}"),
    BLOCK_POS("{{BLOCK_POS}}"),
    DEVICE_MODEL("{{DEVICE_MODEL}}"),
    AD_CLICK("{{AD_CLICK}}"),
    UID("{{UID}}"),
    USER_OS_VER_MAJOR("{{USER_OS_VER_MAJOR}}"),
    USER_OS_VER_MINOR("{{USER_OS_VER_MINOR}}"),
    DEVICE_VENDOR("{{DEVICE_VENDOR}}"),
    AD_TITLE("{{AD_TITLE}}"),
    SEASON_ID("{{SEASON_ID}}"),
    PROGRAMME_ID("{{PROGRAMME_ID}}"),
    VAST_URL("{{VAST_URL}}"),
    VAST_URL2("{{VAST_URL2}}"),
    CREATIVE_ID("{{CREATIVE_ID}}"),
    ERROR_ID("{{ERROR_ID}}"),
    ERROR_TITLE("{{ERROR_TITLE}}"),
    BUFFERING_SEC("{{BUFFERING_SEC}}"),
    INIT_SEC("{{INIT_SEC}}"),
    BITRATE("{{BITRATE}}"),
    AD_FINAL("{{AD_FINAL}}"),
    PAUSE_SEC("{{PAUSE_SEC}}"),
    DRM("{{DRM}}"),
    AD_COUNT("{{AD_COUNT}}"),
    BUFFERING_COUNT("{{BUFFERING_COUNT}}"),
    TNS_DEVICE_TYPE("{{TNS_DEVICE_TYPE}}"),
    DEVICE_TYPE("{{DEVICE_TYPE}}"),
    EVENT_TS("{{EVENT_TS}}"),
    CLIENT_AD_BLOCK_SKIP("{{CLIENT_AD_BLOCK_SKIP}}"),
    SRC_TYPE("{{SRC_TYPE}}"),
    SDK_VERSION("{{SDK_VERSION}}"),
    AD_POSITION("{{AD_POSITION}}"),
    APPLICATION_NAME("{{APPLICATION_NAME}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"),
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"),
    STREAM_TS("{{STREAM_TS}}"),
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),
    APPLICATION_ID("{{APPLICATION_NAME}}"),
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    ADV_ID("{{AD_VID}}"),
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"),
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),
    ADFOX_EID3("{{ADFOX_EID3}}"),
    BLACKOUT_SEC("{{BLACKOUT_SEC}}"),
    PREPARING_SEC("{{PREPARING_SEC}}"),
    /**
     * Not a literal token but a lazy regex that matches any {{...}} span; the resolver uses it to
     * strip placeholders that no map filled, e.g. {{FOO}} becomes an empty string.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}");

    companion object {
        const val OS_NAME = "Android"
        const val NO_DATA = ""

        private fun getMacAddress(): String = MacAddressHelper.getInstance().macAddress

        @JvmStatic
        fun getEid3(): String {
            // Joins colon-separated pairs, e.g. dvtp:3:adid:<uid>:advid:<adv>:mac:<mac>; the advid
            // pair is dropped when the advertising id is null or empty, while the other pairs are
            // kept even when their values are empty.
            val eid3 = "dvtp:" + getTnsDeviceType() +
                    ":adid:" + getUserId() +
                    (if (!getAdvId().isNullOrEmpty()) ":advid:" + getAdvId()
                    else "") +
                    ":mac:" + getMacAddress()

            Loggi.d("EID_3", "eid3 is: $eid3")
            return eid3
        }

        fun getAdvId(): String? = AdvertisingIdHelper.getInstance().getAdvertisingId()

        fun getDeviceModel(): String = Build.MODEL ?: NO_DATA

        fun getDeviceVendor(): String = Build.MANUFACTURER ?: NO_DATA
        fun getTnsDeviceType() = "3"

        fun getEventType() = "1"

        fun getApplicationID(): String {
            // The package name is URL-encoded here; any exception while reaching the SDK context
            // is logged and yields NO_DATA.
            return try {
                Uri.encode(ValvoroSDK.getInstance().applicationContext.packageName)
            } catch (e: Exception) {
                Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                NO_DATA
            }
        }

        /**
         * Takes the text before the first dot of the release string, e.g. 8.1.0 gives 8 and 11
         * gives 11; a null release encodes to null and falls back to NO_DATA.
         */
        fun getOsVersionMajor(): String =
            Uri.encode(Build.VERSION.RELEASE?.substringBefore("."))
                ?: NO_DATA

        /**
         * Takes everything after the first dot, e.g. 8.1.0 gives 1.0, while a release with no dot,
         * such as 11, gives 0.0.
         */
        fun getOsVersionMinor(): String =
            Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")) ?: NO_DATA

        /**
         * Makes a fresh random UUID on every call, so a caller that needs a stable session id must
         * store the result.
         */
        fun getSessionId(): String {
            return UUID.randomUUID().toString()
        }

        /**
         * Epoch time in whole seconds, truncated, e.g. 1700000000123 ms gives 1700000000.
         */
        fun getCurrentUserTime(): String {
            return (Calendar.getInstance().timeInMillis / 1000).toString()
        }

        /**
         * Raw zone offset in seconds, without daylight saving, e.g. UTC+3 gives 10800 and UTC-5
         * gives -18000.
         */
        fun getTimeZoneOffset(): String {
            return (TimeZone.getDefault().rawOffset / 1000).toString()
        }

        fun getUserId(): String {
            return TrackerSettings.getUserId() ?: NO_DATA
        }

        fun getDeviceType() = if (DeviceChecker.isTv()) "TV" else "mobile"

        /**
         * Draws uniformly from 0 to Int.MAX_VALUE inclusive on each call.
         */
        fun getRandomU32Int() = (0..Int.MAX_VALUE).random()

        fun getSdkVersion(): String {
            return Uri.encode("3.0.2")
        }
    }
}
