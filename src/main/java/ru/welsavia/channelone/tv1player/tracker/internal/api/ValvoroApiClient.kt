/*
 * Declares a single GET whose whole target comes from the @Url argument, returning the raw body.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

internal interface ValvoroApiClient {
    @GET
    fun trackRequest(@Url url: String): Call<ResponseBody?>
}
