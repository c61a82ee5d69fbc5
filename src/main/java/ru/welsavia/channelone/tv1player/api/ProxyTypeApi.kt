/*
 * Retrofit endpoint that GETs the given URL and decodes the JSON body into a ProxyTypeItem.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

import ru.welsavia.channelone.tv1player.api.model.ProxyTypeItem

interface ProxyTypeApi {
    @GET
    fun getProxyType(@Url url: String): Call<ProxyTypeItem>
}
