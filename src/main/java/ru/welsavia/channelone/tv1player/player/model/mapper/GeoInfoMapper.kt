/*
 * Copies geo and country from a LiveStreamInfo into a GeoInfo and replaces each null with an empty
 * string, so neither field is ever null.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo

internal object GeoInfoMapper {

    @JvmStatic
    fun mapToGeoInfo(liveStreamInfo: LiveStreamInfo): GeoInfo {
        var geo = ""
        var country = ""
        liveStreamInfo.geo?.also {
            geo = it
        }
        liveStreamInfo.country?.also {
            country = it
        }
        return GeoInfo(geo = geo, country = country)
    }
}
