/*
 * Builds a Retrofit instance with Gson body conversion whose OkHttp dispatcher runs one request at
 * a time. Because it is a () -> Retrofit, RetrofitLimitedRequestsClient passes it to lazy().
 */
package ru.welsavia.channelone.tv1player.api

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ClientFactory : () -> Retrofit {

    override fun invoke(): Retrofit {
        val dispatcher = Dispatcher()
        // With a limit of 1, extra calls queue until the running one finishes, instead of running
        // in parallel.
        dispatcher.maxRequests = 1
        val client = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .build()
        return Retrofit.Builder()
            .client(client)
            .baseUrl("https://example.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
