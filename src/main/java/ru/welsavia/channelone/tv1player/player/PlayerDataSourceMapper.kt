/*
 * Builds the PlayerDataSource the player consumes, from a PlayerConfiguration plus already
 * resolved stream, DRM and pre-roll data, in a live and a VOD variant. The live path creates one
 * Retrofit client with the configured timeouts and shares it between the ad injections repository
 * and the restrictions repository. It also takes pause-roll and mid-roll URLs from the
 * LiveStreamInfoResolver. The VOD path takes the video id, start position and post-roll and
 * pause-roll URLs from the configuration's current item and passes no repositories. Both paths run
 * every ad URL list through replaceEid3Macros and derive RestrictionsApiInfo the same way.
 */
package ru.welsavia.channelone.tv1player.player

import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {

    private fun createAdvertInjectionsRepository(
        client: Retrofit,
        playerConfiguration: PlayerConfiguration
    ): AdvertInjectionsRepository {
        // The single schedule URL and the URL list are merged by CollectionUtils.createValidList
        // before the repository is created.
        return AdvertInjectionsRepository.createInstance(
            client,
            CollectionUtils.createValidList(playerConfiguration.adInjectionScheduleUrl, playerConfiguration.adInjectionScheduleUrls)
        )
    }

    /**
     * A null configuration is accepted: URLs fall back to an empty string or list, and the period
     * falls back to the default.
     */
    private fun createRestrictionsApiInfo(configuration: PlayerConfiguration?): RestrictionsApiInfo {
        val refreshPeriod = resolveRestrictionsRefreshPeriod(configuration)
        val url = configuration?.restrictionsApiUrl ?: ""
        val urls = configuration?.restrictionsApiUrls ?: listOf()
        val replacementUrl = configuration?.restrictionsReplacementUrl ?: ""
        return RestrictionsApiInfo(url, urls, replacementUrl, refreshPeriod)
    }

    @JvmStatic
    fun mapDataToLivePlayerDataSource(
        liveStreamInfoResolver: LiveStreamInfoResolver,
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        isAutoPlaybackMainVideo: Boolean,
        preRollUrls: List<String>?,
        geoInfo: GeoInfo?,
        cacheTimeStream: Int
    ): PlayerDataSource {
        // Built once and used both as a field and to decide whether a restrictions repository
        // exists, so the two always agree.
        val restrictionsApiInfo: RestrictionsApiInfo =
            createRestrictionsApiInfo(playerConfiguration)
        val client = RetrofitOkHttpClient.getClient(
            ValvoroSDK.getInstance(),
            playerConfiguration.connectTimeout,
            playerConfiguration.readTimeout
        )
        // geoInfo is never null in the result, because a missing one becomes
        // GeoInfo.createEmptyGeoInfo(). Pre-roll URLs come from the argument, not from the
        // resolver's preRollUrls.
        return PlayerDataSource(
            sourceInfo = sourceInfo,
            drmInfo = drmInfo,
            title = playerConfiguration.title ?: "",
            isAutoPlaybackMainVideo = isAutoPlaybackMainVideo,
            isAutoPlaybackAfterResume = playerConfiguration.isAutoPlaybackAfterResume,
            pauseRollDelay = playerConfiguration.pauseRollDelay,
            preRollUrls = replaceEid3Macros(preRollUrls),
            pauseRollUrls = replaceEid3Macros(liveStreamInfoResolver.pauseRollUrls),
            midRollUrls = replaceEid3Macros(liveStreamInfoResolver.midRollUrls),
            isUsingAdInjections = playerConfiguration.isUsingAdInjections,
            isAdSendCookies = playerConfiguration.isAdSendCookies,
            adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl ?: "",
            advertInjectionsRepository = createAdvertInjectionsRepository(
                client,
                playerConfiguration
            ),
            restrictionsRepository = createRestrictionsRepository(client, restrictionsApiInfo),
            adScheduleRefreshPeriod = playerConfiguration.scheduleRefreshPeriod,
            geoInfo = geoInfo ?: GeoInfo.createEmptyGeoInfo(),
            restrictionsApiInfo = restrictionsApiInfo,
            cacheTimeStream = cacheTimeStream,
            isEnableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds
        )
    }

    @JvmStatic
    fun mapDataToVodPlayerDataSource(
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        isAutoPlaybackMainVideo: Boolean,
        preRollUrls: List<String>?,
        cacheTimeStream: Int
    ): PlayerDataSource {
        // The start position falls back to PlaybackPosition.getEmptyPlaybackPosition(). Fields not
        // passed here keep PlayerDataSource's declared defaults, including both repositories.
        return PlayerDataSource(
            sourceInfo = sourceInfo,
            drmInfo = drmInfo,
            videoId = playerConfiguration.currentItem.getmVideoId(),
            title = playerConfiguration.title ?: "",
            videoPlaybackPosition = playerConfiguration.startPosition ?: PlaybackPosition.getEmptyPlaybackPosition(),
            isAutoPlaybackMainVideo = isAutoPlaybackMainVideo,
            isAutoPlaybackAfterResume = playerConfiguration.isAutoPlaybackAfterResume,
            pauseRollDelay = playerConfiguration.pauseRollDelay,
            preRollUrls = replaceEid3Macros(preRollUrls),
            postRollUrls = replaceEid3Macros(playerConfiguration.currentItem.getmPostRollUrl()),
            pauseRollUrls = replaceEid3Macros(playerConfiguration.currentItem.getmPauseRollUrl()),
            isAdSendCookies = playerConfiguration.isAdSendCookies,
            adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl ?: "",
            cacheTimeStream = cacheTimeStream,
            isEnableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds,
            restrictionsApiInfo = createRestrictionsApiInfo(playerConfiguration))
    }

    private fun createRestrictionsRepository(
        client: Retrofit,
        restrictionsApiInfo: RestrictionsApiInfo
    ): RestrictionsRepository? {
        // When isValid fails this returns null, so a live data source can carry no restrictions
        // repository.
        return if (restrictionsApiInfo.isValid) {
            RestrictionsRepository.createInstance(
                client,
                CollectionUtils.createValidList(
                    restrictionsApiInfo.restrictionsApiUrl,
                    restrictionsApiInfo.restrictionsApiUrls
                )
            )
        } else {
            null
        }
    }

    private fun replaceEid3Macros(list: List<String>?): List<String>? {
        // Null or empty input yields null rather than an empty list, so callers see absent ads as
        // null.
        if (list.isNullOrEmpty()) return null

        // Every occurrence of the ADFOX_EID3 mustache key in each URL is replaced with the value
        // Mustache.getEid3() returns at that moment.
        return list.mapNotNull {
            it?.replace(Mustache.ADFOX_EID3.mustacheKey, Mustache.getEid3())
        }
    }

    private fun resolveRestrictionsRefreshPeriod(configuration: PlayerConfiguration?): Long {
        // A period below MIN_RESTRICTIONS_SCHEDULE_PERIOD, or a null configuration, falls back to
        // DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD. A period equal to the minimum is kept.
        return if (configuration != null && configuration.restrictionsRefreshPeriod >= DefaultValues.MIN_RESTRICTIONS_SCHEDULE_PERIOD) {
            configuration.restrictionsRefreshPeriod
        } else {
            DefaultValues.DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD
        }
    }
}
