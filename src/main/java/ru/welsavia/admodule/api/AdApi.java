package ru.welsavia.admodule.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.admodule.parse.Lpdid;
import ru.welsavia.admodule.parse.Vast;

/**
 * The ad requests, by full url, answered as XML (RetrofitXmlClient).
 */
public interface AdApi {

    @GET
    Call<Vast> getVast(@Url String url);

    @GET
    Call<Lpdid> getLpdid(@Url String url);
}
