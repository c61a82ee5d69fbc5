package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource

object LiveStreamApiDataSourceMapper {

    @JvmStatic
    fun map(playerConfiguration: PlayerConfiguration): LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = playerConfiguration.apiUrl ?: "",
            apiUrls = playerConfiguration.apiUrls ?: emptyList(),
            apiAdUrl = playerConfiguration.apiAdUrl ?: "",
            apiAdUrls = playerConfiguration.apiAdUrls ?: emptyList(),
            hlsSessionUrl = playerConfiguration.hlsSessionUrl ?: "",
            hlsSessionUrls = playerConfiguration.hlsSessionUrls ?: emptyList(),
            apiFormatPriority = playerConfiguration.apiFormat,
            proxyTypeIpList = playerConfiguration.proxyTypeIpList
        )
    }
}
