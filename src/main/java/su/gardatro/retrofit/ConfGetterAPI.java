/*
 * Declares three GET endpoints, each resolved against the base URL of the Retrofit that creates
 * it: the configuration file, current shows, and all shows for one id.
 */
package su.gardatro.retrofit;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import su.gardatro.retrofit.model.Conf;
import su.gardatro.retrofit.model.CurShow;

public interface ConfGetterAPI {

    @GET("dagar_tv_12.json")
    Call<Conf> getConf();

    @GET("cur_shows")
    Call<List<CurShow>> getCurShows();

    @GET("get_all_show_by_id")
    Call<Map<String, List<CurShow>>> getAllShowsById(@Query("id") String id);

}
