package ru.welsavia.channelone.tv1player.api

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitOkHttpClient {

    /**
     * A new Retrofit with a Gson converter whose client uses the given timeouts in milliseconds.
     * The Context is part of the callers' signature; the client needs nothing from it.
     */
    @JvmStatic
    fun getClient(@Suppress("UNUSED_PARAMETER") context: Context, connectTimeout: Int, readTimeout: Int): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder()
            .client(client)
            // Every API here passes the full URL per call, so the base URL is never used.
            .baseUrl("https://example.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
