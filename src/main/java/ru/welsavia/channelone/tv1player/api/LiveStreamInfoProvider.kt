package ru.welsavia.channelone.tv1player.api

import android.os.Handler
import android.os.Looper
import java.io.IOException
import retrofit2.Call
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Gathers what a live stream needs, one request at a time on a worker thread: the proxy check
 * (whoami), the HLS session token, the stream list and the ad list. Each of them is asked of its
 * URLs in turn until one answers. The listener is called once, on the main thread, unless
 * cancelActiveCall came first.
 */
class LiveStreamInfoProvider(
    client: Retrofit,
    private val dataSource: LiveStreamApiDataSource
) {

    interface LiveStreamPlaylistListener {
        /**
         * isActualAdConfig is false when ad URLs are configured but none of them answered; the
         * info then carries no ad URLs.
         */
        fun onComplete(info: LiveStreamInfo, isActualAdConfig: Boolean)

        fun onError(errorType: ErrorType)
    }

    enum class ErrorType {
        /** The session or stream list could not be fetched. */
        NETWORK,
        /** The answers do not make a playable stream list. */
        STREAM_INFO,
        /** whoami says the user is blocked. */
        PROXY_TYPE_BLOCK,
        /** No whoami URL answered. */
        PROXY_TYPE_ERROR
    }

    private val proxyTypeApi = client.create(ProxyTypeApi::class.java)
    private val sessionApi = client.create(LiveStreamSessionApi::class.java)
    private val streamListApi = client.create(LiveStreamListApi::class.java)
    private val advertStreamApi = client.create(AdvertStreamApi::class.java)

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var activeCall: Call<*>? = null

    @Volatile
    private var isCancelled = false

    fun requestLiveStreamInfo(listener: LiveStreamPlaylistListener) {
        Thread { requestInBackground(listener) }.start()
    }

    /**
     * Cancels the request in flight; no further request is made and the listener is not called.
     */
    fun cancelActiveCall() {
        isCancelled = true
        activeCall?.cancel()
    }

    private fun requestInBackground(listener: LiveStreamPlaylistListener) {
        // Without whoami URLs the proxy check is skipped.
        val proxyTypeUrls = dataSource.proxyTypeUrls.orEmpty()
        if (proxyTypeUrls.isNotEmpty()) {
            val proxyType = try {
                fetchFirst(proxyTypeUrls) { proxyTypeApi.getProxyType(it) }?.proxyTypeResult
            } catch (e: IOException) {
                null
            }
            if (proxyType == null) {
                deliver { listener.onError(ErrorType.PROXY_TYPE_ERROR) }
                return
            }
            if (proxyType.blockUser == true) {
                deliver { listener.onError(ErrorType.PROXY_TYPE_BLOCK) }
                return
            }
        }

        // A session or stream list that no URL gave because of the network ends here; one that
        // came back unusable is left null for the mapper to reject.
        val session = try {
            fetchFirst(CollectionUtils.createValidList(dataSource.apiHlsUrl, dataSource.apiHlsUrls)) {
                sessionApi.getLiveStreamSession(it)
            }
        } catch (e: IOException) {
            deliver { listener.onError(ErrorType.NETWORK) }
            return
        }
        val liveStreamList = try {
            fetchFirst(CollectionUtils.createValidList(dataSource.apiUrl, dataSource.apiUrls)) {
                streamListApi.getLiveStreamList(it)
            }
        } catch (e: IOException) {
            deliver { listener.onError(ErrorType.NETWORK) }
            return
        }

        // Ads are optional: a failure only marks the ad config as not actual.
        val adUrls = CollectionUtils.createValidList(dataSource.apiAdUrl, dataSource.apiAdUrls)
        val advertStream = try {
            fetchFirst(adUrls) { advertStreamApi.getAdvertStream(it) }
        } catch (e: IOException) {
            null
        }
        val isActualAdConfig = adUrls.isEmpty() || advertStream != null

        val info = try {
            LiveInfoStreamMapper.map(dataSource.apiFormat, session, liveStreamList, advertStream)
        } catch (e: IllegalArgumentException) {
            // Every mapper exception (format, token, empty URL list) extends IllegalArgumentException.
            Loggi.e("LIVE_STREAM_INFO_ERROR: ", e)
            deliver { listener.onError(ErrorType.STREAM_INFO) }
            return
        }
        deliver { listener.onComplete(info, isActualAdConfig) }
    }

    /**
     * Asks each URL in turn and returns the first successful answer that has a body, or null when
     * none had one. When none answered and at least one failed on the network, that IOException is
     * thrown instead. A cancelled provider throws before asking the next URL.
     */
    @Throws(IOException::class)
    private fun <T> fetchFirst(urls: List<String>, request: (String) -> Call<T>): T? {
        var networkError: IOException? = null
        for (url in urls) {
            if (isCancelled) throw IOException("Canceled")
            val call = request(url)
            activeCall = call
            try {
                val response = call.execute()
                val body = response.body()
                if (response.isSuccessful && body != null) return body
                Loggi.d("No answer from $url: HTTP ${response.code()}")
            } catch (e: IOException) {
                Loggi.d("No answer from $url: ${e.message}")
                networkError = e
            } catch (e: RuntimeException) {
                // An unreadable body or a malformed URL: the next URL is tried.
                Loggi.d("No answer from $url: ${e.message}")
            }
        }
        networkError?.let { throw it }
        return null
    }

    private fun deliver(callback: () -> Unit) {
        mainHandler.post {
            if (!isCancelled) callback()
        }
    }
}
