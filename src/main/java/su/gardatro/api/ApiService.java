/*
 * Declares Retrofit GET endpoints for the app configuration, the shows airing now, and all shows
 * for one id; each returns an unexecuted Call.
 */
package su.gardatro.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

import su.gardatro.api.model.ConfigResponse;
import su.gardatro.api.model.ProgramItem;

public interface ApiService {
    @GET("dagar_tv_9.json")
    Call<ConfigResponse> fetchConfig();
    @GET("cur_shows")
    Call<List<ProgramItem>> getCurrentShows();
    /**
     * The id goes out as the query parameter id, and the reply maps string keys to lists of shows.
     */
    @GET("get_all_show_by_id")
    Call<Map<String, List<ProgramItem>>> getShowsById(@Query("id") String programId);
}
