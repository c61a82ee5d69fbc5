package ru.welsavia.channelone.tv1player.api.model

/**
 * Plain container with no Gson annotations, pairing single and list forms of the API, ad and HLS
 * URLs.
 */
data class LiveStreamApiDataSource(
    val apiUrl: String,
    val apiUrls: List<String>,
    val apiAdUrl: String,
    val apiAdUrls: List<String>,
    val apiHlsUrl: String,
    val apiHlsUrls: List<String>,
    val apiFormat: ApiFormat?,
    val proxyTypeUrls: List<String>?
)
