/*
 * Fetches the ad stream from a full URL that replaces the base URL.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

import ru.welsavia.channelone.tv1player.api.model.AdvertStream

interface AdvertStreamApi {
    @GET
    fun getAdvertStream(@Url url: String): Call<AdvertStream>
}
