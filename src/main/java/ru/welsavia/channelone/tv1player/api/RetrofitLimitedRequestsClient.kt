package ru.welsavia.channelone.tv1player.api

import retrofit2.Retrofit

/**
 * It's important that this client have only ONE simultaneously executed request
 */
object RetrofitLimitedRequestsClient {

    /**
     * Built once on first access, so every caller shares one dispatcher and its single-request
     * limit.
     */
    private val clientLazy = lazy(ClientFactory)
    val client: Retrofit
        get() = clientLazy.value
}
