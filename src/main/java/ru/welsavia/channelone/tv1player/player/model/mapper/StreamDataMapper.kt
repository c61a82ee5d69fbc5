/*
 * Turns lists of stream URL strings into SourceInfo entries tagged with a video type; the three
 * mappers differ only in the VideoType they attach: HLS, MPD or MPDP.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

object StreamDataMapper {

    fun mapHlsUrls(hlsUrls: List<String>): List<SourceInfo> {
        // Empty strings are dropped, so ["", "u"] yields one entry.
        return hlsUrls
            .filter { it.isNotEmpty() }
            .map { SourceInfo(VideoType.HLS, it) }
    }

    fun mapMpdUrls(mpdUrls: List<String>): List<SourceInfo> {
        return mpdUrls
            .filter { it.isNotEmpty() }
            .map { SourceInfo(VideoType.MPD, it) }
    }

    fun mapMpdpUrls(mpdpUrls: List<String>): List<SourceInfo> {
        return mpdpUrls
            .filter { it.isNotEmpty() }
            .map { SourceInfo(VideoType.MPDP, it) }
    }
}
