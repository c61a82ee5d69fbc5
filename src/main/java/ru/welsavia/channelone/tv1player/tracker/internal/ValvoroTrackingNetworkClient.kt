/*
 * Fires one tracking hit as an asynchronous GET to the holder's trackingUrl, through a Retrofit
 * service built on RetrofitLimitedRequestsClient. trackEvent returns at once, and the outcome is
 * only logged, never reported to the caller.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.welsavia.channelone.tv1player.api.RetrofitLimitedRequestsClient
import ru.welsavia.channelone.tv1player.tracker.internal.api.ValvoroApiClient
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder
import ru.welsavia.channelone.tv1player.util.Loggi

internal object ValvoroTrackingNetworkClient {

    fun trackEvent(trackingHolder: ValvoroTrackingHolder) {
        // A new service proxy is created on every call, and trackingUrl is passed as @Url, so it
        // replaces the base URL for this request.
        RetrofitLimitedRequestsClient.client.create(ValvoroApiClient::class.java).trackRequest(trackingHolder.trackingUrl)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>, response: Response<ResponseBody?>
                ) {

                    // Non-2xx HTTP statuses fall into the else branch; transport errors reach
                    // onFailure instead.
                    if (response.isSuccessful) {
                        Loggi.d("Tracked : $trackingHolder")
                    } else {
                        Loggi.d("Error occurred when processing $trackingHolder")
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    Loggi.d("Error occurred when processing $trackingHolder")
                }
            })
    }
}
