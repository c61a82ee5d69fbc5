/*
 * Pairs a video URL with its VideoType; the factory wraps a bare URL and sets the type to UNKNOWN.
 */
package ru.welsavia.channelone.tv1player.player.model

data class SourceInfo(val videoType: VideoType, val videoUrl: String) {

    companion object {

        @JvmStatic
        fun createDifferentVideoSourceData(videoUrl: String): SourceInfo {
            return SourceInfo(videoType = VideoType.UNKNOWN, videoUrl = videoUrl)
        }
    }
}
