/*
 * Declares the Retrofit GET that fetches the ad injection schedule from a URL given per call.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

import ru.welsavia.channelone.tv1player.api.model.AdInjectSchedule

interface AdInjectionScheduleApi {
    /**
     * The passed URL replaces the Retrofit client's base URL.
     */
    @GET
    fun getAdInjectionSchedule(@Url url: String): Call<AdInjectSchedule>
}
