package ru.welsavia.admodule.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * One tracking request: a GET of the tracking url; the body is not read.
 */
public interface TrackingApi {

    @GET
    Call<ResponseBody> trackRequest(@Url String url);
}
