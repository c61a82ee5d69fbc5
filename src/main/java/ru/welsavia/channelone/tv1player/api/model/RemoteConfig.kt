package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * Gson fills these fields by reflection, so any of them may be null even where a later getter
 * hides it. Getters below turn absent values into defaults and seconds into milliseconds.
 */
data class RemoteConfig(
    /**
     * версия API
     */
    @SerializedName("api_version")
    val version: String?,

    /**
     * заголовок, отображаемый в панели управления плеером
     */
    @SerializedName("player_title")
    val title: String?,

    @SerializedName("streams_api_url")
    val apiUrl: String?,

    /**
     * списоки backup-url для загрузки потоков
     */
    @SerializedName("streams_api_urls")
    val apiUrls: List<String>?,

    @SerializedName("ads_api_url")
    val apiAdUrl: String?,

    @SerializedName("ads_api_urls")
    val apiAdUrls: List<String>?,

    /**
     * URL для получения сессии хлс-потока
     */
    @SerializedName("hls_session_url")
    val hlsSessionUrl: String?,

    /**
     * Backup списоки URL для получения хлс-сессии
     */
    @SerializedName("hls_session_urls")
    val hlsSessionUrls: List<String>?,

    /**
     * формат ссылки на поток: mpd или hls.
     */
    @SerializedName("streams_api_format")
    val apiFormat: ApiFormat?,

    @SerializedName("pauseroll_delay_sec")
    val pauseRollDelaySec: Int?,

    /**
     * Ссылка на лицензионный сервер для воспроизведения DRM-потоков
     */
    @SerializedName("drm_license_server_url")
    val apiSecureUrl: String?,

    /**
     * использовать ли ad_injections
     */
    @SerializedName("enable_ad_injections")
    private val _usingAdInjections: Boolean?,

    /**
     * Ссылка на файл со всеми ad_injections для плеера.
     * Ad_injections - механизм подмены потока на его рекламную версию на время рекламных слотов.
     */
    @SerializedName("ad_injections_url")
    val adInjectionScheduleUrl: String?,

    @SerializedName("ad_injections_urls")
    val adInjectionScheduleUrls: List<String>?,

    @SerializedName("ad_injections_refresh_sec")
    private val _scheduleRefreshPeriodSec: Int?,

    /**
     * включено ли автовоспроизведение после восстановления интернета
     */
    @SerializedName("auto_playback_after_resume")
    private val _autoPlaybackAfterResume: Boolean?,

    @SerializedName("connect_timeout_sec")
    private val _connectTimeoutSec: Int?,

    @SerializedName("read_timeout_sec")
    private val _readTimeoutSec: Int?,

    @SerializedName("ad_send_cookies")
    private val _adSendCookies: Boolean?,

    @SerializedName("adfox_getid_url")
    val adfoxGetIdUrl: String?,

    @SerializedName("net_useragent")
    val userAgent: String?,

    /**
     * показывать ли debug-информацию
     */
    @SerializedName("show_debug_info")
    private val _showDebugInfo: Boolean?,

    @SerializedName("tracking")
    val tracking: Tracking?,

    /**
     * маркеры, описывающие очередность попыток проиграть потоки
     */
    @SerializedName("src_order")
    private val _configSourceOrder: List<String>?,

    /**
     * количество попыток на один url
     */
    @SerializedName("one_url_play_tries")
    private val _oneUrlPlayTries: Int?,

    /**
     * ссылка на файл ограничений тайм-шифта.
     */
    @SerializedName("restrictions_api_url")
    private val _restrictionsApiUrl: String?,

    /**
     * для балансировки списка с файлом ограничений тайм-шифта
     */
    @SerializedName("restrictions_api_urls")
    private val _restrictionsApiUrls: List<String>?,

    /**
     * ссылка на урл с адресом канала, который нужно показать в случае, если текущий не работает
     */
    @SerializedName("restrictions_replacement_url")
    private val _restrictionsReplacementUrl: String?,

    /**
     * период обновления ограничений тайм-шифта (сек)
     */
    @SerializedName("restrictions_period_sec")
    private val _restrictionsRefreshPeriodSec: Int?,

    /**
     * сервисы для определения типа пользователя (прокси/обычный)
     */
    @SerializedName("whoami_urls")
    val proxyTypeIpList: List<String>?,

    /**
     * время, на которое плейлист с потоком признается актуальным
     */
    @SerializedName("cache_stream_sec")
    private val _cacheTimeStreamSec: Int?,

    /**
     * SDK для рекламы
     */
    @SerializedName("ads_engine")
    private val _adsEngine: String?,

    /**
     * нужно ли отправлять heartbeat при показе рекламы
     */
    @SerializedName("enable_tns_heartbeat_during_ads")
    private val _enableTnsHeartbeatDuringAds: Boolean?,
) {
    /**
     * версия API валидна, если начинается с "1.", например, "1.7", "1.42.1"
     */
    val isActual: Boolean
        get() = version?.startsWith("1.") ?: false

    // Seconds from config become milliseconds, e.g. 15 gives 15000; absent gives 0. Int
    // multiplication wraps for values above about 2.1 million seconds.
    val connectTimeout: Int
        get() = _connectTimeoutSec?.times(1000) ?: 0
    val readTimeout: Int
        get() = _readTimeoutSec?.times(1000) ?: 0

    // Absent Boolean flags in this group all read as false.
    val isAdSendCookies: Boolean
        get() = _adSendCookies ?: false

    val isShowDebugInfo: Boolean
        get() = _showDebugInfo ?: false

    val isUsingAdInjections: Boolean
        get() = _usingAdInjections ?: false

    val isAutoPlaybackAfterResume: Boolean
        get() = _autoPlaybackAfterResume ?: false

    val isEnableTnsHeartbeatDuringAds: Boolean
        get() = _enableTnsHeartbeatDuringAds ?: false

    // Delay in milliseconds, e.g. 5 sec gives 5000; absent gives 0.
    val pauseRollDelay: Int
        get() = pauseRollDelaySec?.times(1000) ?: 0

    // Refresh period in milliseconds; absent gives 0, so callers see no period rather than a
    // default.
    val scheduleRefreshPeriod: Int
        get() = _scheduleRefreshPeriodSec?.times(1000) ?: 0

    /***
     * Количество попыток на один URL, по умолчанию одна попытка
     */
    val maxTriesForOneUrl: Int
        get() = _oneUrlPlayTries ?: 1

    // Empty string stands for an absent restrictions URL, so callers test emptiness rather than
    // null.
    val restrictionsApiUrl: String
        get() = _restrictionsApiUrl ?: ""

    // An absent list reads as empty, never null.
    val restrictionsApiUrls: List<String>
        get() = _restrictionsApiUrls ?: emptyList()

    // Only this period is widened to Long before multiplying, e.g. 30 gives 30000L; absent falls
    // back to one minute rather than 0.
    val restrictionsRefreshPeriod: Long
        get() = _restrictionsRefreshPeriodSec?.times(1000L) ?: DEFAULT_RESTRICTIONS_REFRESH_PERIOD

    // Empty string when no replacement URL is configured.
    val restrictionsReplacementUrl: String
        get() = _restrictionsReplacementUrl ?: ""

    // Stays null when absent, unlike the other durations, so callers can tell "no cache time" from
    // zero; 10 gives 10000.
    val cacheTimeStream: Int?
        get() = _cacheTimeStreamSec?.times(1000)

    private val defaultSrcOrder: List<VideoType>
        get() = listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS)

    // An absent or empty src_order gives MPDP, MPD, HLS. Otherwise matching ignores case, so "hls"
    // and "HLS" both map to HLS, and any other marker becomes UNKNOWN in place rather than being
    // dropped, so the list keeps its length and order, duplicates included.
    private fun parseSrcOrder(): List<VideoType> {
        return if (_configSourceOrder.isNullOrEmpty()) {
            defaultSrcOrder
        } else {
            _configSourceOrder.map {
                when {
                    it.equals(VideoType.MPDP.name, true) -> VideoType.MPDP
                    it.equals(VideoType.MPD.name, true) -> VideoType.MPD
                    it.equals(VideoType.HLS.name, true) -> VideoType.HLS
                    else -> VideoType.UNKNOWN
                }
            }
        }
    }

    // Re-parsed on every read, so each access builds a new list.
    val srcOrder: List<VideoType>
        get() = parseSrcOrder()

    val adsEngine: AdsSdkType
        get() = resolveAdsEngine()

    // Matching is exact and case-sensitive; anything other than "modern", including null, selects
    // the legacy SDK.
    private fun resolveAdsEngine(): AdsSdkType {
        return when (_adsEngine) {
            ADS_ENGINE_MODERN -> AdsSdkType.ADS_MODERN
            ADS_ENGINE_LEGACY -> AdsSdkType.ADS_LEGACY
            else -> AdsSdkType.ADS_LEGACY
        }
    }

    companion object {
        private const val DEFAULT_RESTRICTIONS_REFRESH_PERIOD = 60 * 1000L //1min
        private const val ADS_ENGINE_MODERN = "modern"
        private const val ADS_ENGINE_LEGACY = "legacy"
    }
}
