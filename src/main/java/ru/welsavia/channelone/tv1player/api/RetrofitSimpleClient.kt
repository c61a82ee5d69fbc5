package ru.welsavia.channelone.tv1player.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A Retrofit with OkHttp's default timeouts and a Gson converter, built on first use and shared.
 */
object RetrofitSimpleClient {

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(OkHttpClient())
            // Every API here passes the full URL per call, so the base URL is never used.
            .baseUrl("https://example.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @JvmStatic
    fun getClient(): Retrofit = retrofit
}
