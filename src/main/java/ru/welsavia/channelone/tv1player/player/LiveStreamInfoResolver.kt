/*
 * Turns a LiveStreamInfo into an ordered queue of playable sources and hands them out one at a
 * time, returning each a set number of times before moving on. The queue is built once at
 * construction by walking srcOrder and appending the mapped URLs of each supported type.
 * getActualStreamData then peeks or polls it depending on a try counter, and isNeedDrmInfo and
 * isUrlsQueueEmpty read the same queue. The ad URL getters pass straight through from
 * liveStreamInfo.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.LinkedList
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi

class LiveStreamInfoResolver @JvmOverloads constructor(
    private val liveStreamInfo: LiveStreamInfo,
    private val srcOrder: List<VideoType>,
    private val maxTriesForOneUrl: Int = 1
) {

    /**
     * Initialized in declaration order, after the constructor properties are set. Entries keep
     * srcOrder's grouping, e.g. [HLS, MPD] puts every HLS source before any MPD source, and a type
     * listed twice adds its URLs twice.
     */
    private val sourceQueue: LinkedList<SourceInfo> = buildSourceQueue()
    private var triesCount = 1

    private fun buildSourceQueue(): LinkedList<SourceInfo> {
        val sourceQueue = LinkedList<SourceInfo>()
        srcOrder.forEach {
            when (it) {
                VideoType.MPDP -> sourceQueue.addAll(StreamDataMapper.mapMpdpUrls(liveStreamInfo.liveMpdpStreamPlaylist))
                VideoType.MPD -> sourceQueue.addAll(StreamDataMapper.mapMpdUrls(liveStreamInfo.liveMpdStreamPlaylist))
                VideoType.HLS -> sourceQueue.addAll(StreamDataMapper.mapHlsUrls(liveStreamInfo.liveHlsStreamPlaylist))
                else -> Loggi.w("Unsupported streaming format")
            }
        }
        Loggi.w(sourceQueue.toString())
        return sourceQueue
    }

    fun getActualStreamData(): SourceInfo {
        if (isUrlsQueueEmpty) {
            throw EmptyUrlsQueueException("Stream error - urls queue is empty")
        }

        // Each url is retried up to maxTriesForOneUrl times before it is dropped from the queue
        val streamData: SourceInfo
        // With maxTriesForOneUrl = 3, the head is peeked on the first two calls (triesCount goes
        // 1→2→3) and polled on the third, which resets the counter. Each source is therefore
        // returned three times in a row. With the default of 1, every call polls.
        if (triesCount < maxTriesForOneUrl) {
            ++triesCount
            streamData = sourceQueue.peek()
        } else {
            triesCount = 1
            streamData = sourceQueue.poll()
        }
        Loggi.d("Current live stream data is : ${streamData}")
        return streamData
    }

    @get:JvmName("getPreRollUrls")
    val preRollUrls: List<String>?
        get() = liveStreamInfo.preRollUrl

    @get:JvmName("getPauseRollUrls")
    val pauseRollUrls: List<String>?
        get() = liveStreamInfo.pauseRollUrl

    @get:JvmName("getMidRollUrls")
    val midRollUrls: List<String>?
        get() = liveStreamInfo.midRollUrl

    /**
     * True only when the head, i.e. the source the next getActualStreamData call returns, is MPDP;
     * an empty queue gives false.
     */
    @get:JvmName("isNeedDrmInfo")
    val isNeedDrmInfo: Boolean
        get() = sourceQueue.peek()?.let {
            return it.videoType == VideoType.MPDP
        } ?: false

    @get:JvmName("isUrlsQueueEmpty")
    val isUrlsQueueEmpty: Boolean
        get() = sourceQueue.isEmpty()
}
