/*
 * Turns the raw API responses (format, session, stream list and adverts) into one LiveStreamInfo.
 * map checks the required inputs and collects the HLS, MPD-P and MPD URL lists according to
 * ApiFormat, adding the session token where that format needs it. It then copies geo and country,
 * defaulting each to an empty string, and resolves the three advert roll lists. CHANNEL_ONE reads
 * fields from each item, while CTC reads the top-level lists. Any other format gives three empty
 * lists and so ends in EmptyUrlsQueueException. All failures surface as exceptions: a missing
 * format or list, no URL of any kind, or a missing token for a URL that needs one.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.exceptions.TokenInfoException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.util.Loggi

internal object LiveInfoStreamMapper {

    @JvmStatic
    fun map(
        apiFormat: ApiFormat?,
        session: LiveStreamSession?,
        liveStreamList: LiveStreamList?,
        advertStream: AdvertStream?
    ): LiveStreamInfo {
        if (apiFormat == null || liveStreamList == null) {
            throw StreamFormatInfoException("Unknown api format or empty live stream list")
        }
        // This is null when the session object or its token is missing. addSessionToUrl then
        // throws TokenInfoException on the first URL it handles. So with CHANNEL_ONE items or CTC
        // HLS entries, a missing token fails before the empty-URL check below.
        val token = session?.session
        val hlsUrls: List<String> = collectHlsUrls(apiFormat, liveStreamList, token)
        val mpdpUrls: List<String> = collectMpdpUrls(apiFormat, liveStreamList, token)
        val mpdUrls: List<String> = collectMpdUrls(apiFormat, liveStreamList, token)

        // This throws only when all three lists are empty. A list that holds only empty strings,
        // made from null URLs, counts as non-empty and passes.
        if (!hlsUrls.isNotEmpty() && !mpdpUrls.isNotEmpty() && !mpdUrls.isNotEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }

        var geo = ""
        var country = ""
        liveStreamList.geo?.also {
            geo = it
        }
        liveStreamList.country?.also {
            country = it
        }

        // Each roll list prefers the adList variant, falls back to a single top-level URL, and is
        // otherwise empty.
        val preRollUrls = getPreRollUrls(advertStream)
        val midRollUrls = getMidRollUrls(advertStream)
        val pauseRollUrls = getPauseRollUrls(advertStream)

        val liveStreamInfo = LiveStreamInfo(
            country = country,
            geo = geo,
            liveHlsStreamPlaylist = hlsUrls,
            liveMpdStreamPlaylist = mpdUrls,
            liveMpdpStreamPlaylist = mpdpUrls,
            preRollUrl = preRollUrls,
            pauseRollUrl = pauseRollUrls,
            midRollUrl = midRollUrls
        )

        Loggi.w(liveStreamInfo.toString())
        return liveStreamInfo
    }


    /**
     * For CHANNEL_ONE, each list gets one entry per item, in item order, with "" for a null item
     * or a null field. The three lists therefore share the same size and their indices line up.
     */
    private fun collectHlsUrls(format: ApiFormat, list: LiveStreamList, session: String?): List<String> {
        val hlsUrls = ArrayList<String>()
        when (format) {
            ApiFormat.CHANNEL_ONE -> {
                list.items?.asList()?.forEach { url ->
                    hlsUrls.add(addSessionToUrl(url = url?.hls, session = session))
                }
            }
            ApiFormat.CTC -> {
                // CTC HLS URLs get the token appended, while the CTC MPD and MPD-P lists below are
                // copied without it.
                hlsUrls.addAll(addSessionToUrls(list.hls, session = session))
            }
            else -> {
            }
        }
        return hlsUrls
    }

    private fun collectMpdUrls(format: ApiFormat, list: LiveStreamList, session: String?): List<String> {
        val mpdUrls = ArrayList<String>()
        when (format) {
            ApiFormat.CHANNEL_ONE -> {
                list.items?.asList()?.forEach {
                    mpdUrls.add(addSessionToUrl(url = it?.mpd, session = session))
                }
            }
            ApiFormat.CTC -> {
                // Null entries become "" instead of being dropped, and no token is added.
                list.mpd?.forEach {
                    mpdUrls.add(it ?: "")
                }
            }
            else -> {
            }
        }
        return mpdUrls
    }

    private fun collectMpdpUrls(format: ApiFormat, list: LiveStreamList, session: String?): List<String> {
        val mpdpUrls = ArrayList<String>()
        when (format) {
            ApiFormat.CHANNEL_ONE -> {
                list.items?.asList()?.forEach {
                    mpdpUrls.add(addSessionToUrl(url = it?.mpdp, session = session))
                }
            }
            ApiFormat.CTC -> {
                list.mpdp?.forEach {
                    mpdpUrls.add(it ?: "")
                }
            }
            else -> {
            }
        }
        return mpdpUrls
    }

    private fun addSessionToUrls(stringList: List<String>?, session: String?): List<String> {
        val sessionList = ArrayList<String>()
        stringList?.forEach {
            sessionList.add(addSessionToUrl(
                url = it, session = session)
            )
        }
        return sessionList
    }

    /**
     * The session is checked first, so even a null URL throws when the token is missing. With
     * token t, "a/b" becomes "a/b?s=t" and "a/b?x=1" becomes "a/b?x=1&s=t".
     */
    private fun addSessionToUrl(url: String?, session: String?): String {
        return when {
            session.isNullOrEmpty() -> throw TokenInfoException("Session token is null or empty")
            url.isNullOrEmpty() -> ""
            url.contains("?") -> "$url&s=$session"
            else -> "$url?s=$session"
        }
    }

    private fun getPauseRollUrls(stream: AdvertStream?): List<String> {
        // An adList value, even an empty list, wins over the top-level URL. The single URL is
        // wrapped in a list only when adList or its list is null.
        return stream?.adList?.pauseRollUrl ?: stream?.pauseRollUrl?.let {
            listOf(it)
        } ?: ArrayList(0)
    }

    private fun getPreRollUrls(stream: AdvertStream?): List<String> {
        return stream?.adList?.preRollUrl ?: stream?.preRollUrl?.let {
            listOf(it)
        } ?: ArrayList(0)
    }

    private fun getMidRollUrls(stream: AdvertStream?): List<String> {
        return stream?.adList?.midRollUrl ?: stream?.midRollUrl?.let {
            listOf(it)
        } ?: ArrayList(0)
    }
}
