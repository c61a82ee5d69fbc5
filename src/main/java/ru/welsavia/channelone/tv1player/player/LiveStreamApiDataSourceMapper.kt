/*
 * Converts a PlayerConfiguration into a LiveStreamApiDataSource, turning each null single URL into
 * an empty string and each null URL list into an empty list, while apiFormat and proxyTypeIpList
 * pass through unchanged.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource

object LiveStreamApiDataSourceMapper {

    /**
     * Lets Java callers call map without going through INSTANCE.
     */
    @JvmStatic
    fun map(playerConfiguration: PlayerConfiguration): LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = playerConfiguration.apiUrl ?: "",
            apiUrls = playerConfiguration.apiUrls ?: emptyList(),
            apiAdUrl = playerConfiguration.apiAdUrl ?: "",
            apiAdUrls = playerConfiguration.apiAdUrls ?: emptyList(),
            apiHlsUrl = playerConfiguration.hlsSessionUrl ?: "",
            apiHlsUrls = playerConfiguration.hlsSessionUrls ?: emptyList(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeUrls = playerConfiguration.proxyTypeIpList
        )
    }
}
