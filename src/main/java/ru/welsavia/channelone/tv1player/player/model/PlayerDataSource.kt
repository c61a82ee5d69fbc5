/*
 * Bundles everything one playback session is configured with: the stream source and optional DRM,
 * the resume position and autoplay flags, the pre-, mid-, post- and pause-roll URL lists with
 * their scheduling values, geo and restriction data, and ad heartbeat flags. Only sourceInfo and
 * videoId can be reassigned after construction.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.DefaultValues
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

data class PlayerDataSource @JvmOverloads constructor(
    var sourceInfo: SourceInfo,
    val drmInfo: DrmInfo? = null,
    var videoId: Int = 0,
    val title: String,
    val videoPlaybackPosition: PlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition(),
    val isAutoPlaybackMainVideo: Boolean,
    val isAutoPlaybackAfterResume: Boolean,
    val pauseRollDelay: Int,
    val preRollUrls: List<String>? = null,
    val postRollUrls: List<String>? = null,
    val pauseRollUrls: List<String>? = null,
    val midRollUrls: List<String>? = null,
    val isUsingAdInjections: Boolean = false,
    val isAdSendCookies: Boolean,
    val adfoxGetIdUrl: String,
    val advertInjectionsRepository: AdvertInjectionsRepository? = null,
    val restrictionsRepository: RestrictionsRepository? = null,
    val adScheduleRefreshPeriod: Int = DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD,
    val geoInfo: GeoInfo = GeoInfo.createEmptyGeoInfo(),
    val restrictionsApiInfo: RestrictionsApiInfo,
    val cacheTimeStream: Int,
    val isEnableTnsHeartbeatDuringAds: Boolean
) {

    /**
     * Only delegates to restrictionsApiInfo.isValid. Since restrictionsApiInfo cannot be null,
     * this never throws on a missing value.
     */
    fun isValidRestrictionApiConfigData() = restrictionsApiInfo.isValid

}
