package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

import ru.welsavia.channelone.tv1player.api.model.Config
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig

interface PlayerConfigApi {
    /**
     * The remote config URL is passed whole and replaces the client's base URL.
     */
    @GET
    fun getRemoteConfig(@Url url: String): Call<JsonRpcResult<Config<RemoteConfig>>>
}
