/*
 * Fetches a restrictions schedule synchronously from a list of candidate URLs and rotates to the
 * next URL after any failure. The current index persists between calls. A success keeps using the
 * same URL, while a null body or an exception returns null now and moves the next call on to the
 * next URL.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.RestrictionsScheduleApi;
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult;

public class RestrictionsRepository {
    private RestrictionsScheduleApi scheduleApi;
    private final List<String> scheduleUrls;
    private int currentIndex = 0;

    private RestrictionsRepository(Retrofit retrofit, List<String> urls) {
        this.scheduleApi = retrofit.create(RestrictionsScheduleApi.class);
        this.scheduleUrls = urls;
    }

    /**
     * Wraps around: with three URLs, index 2 goes back to 0.
     */
    private void switchToNext() {
        if (currentIndex < scheduleUrls.size() - 1)
            currentIndex++;
        else
            currentIndex = 0;
    }

    public static RestrictionsRepository createInstance(Retrofit retrofit, List<String> urls) {
        return new RestrictionsRepository(retrofit, urls);
    }

    @Nullable
    public RestrictionsResult getRestrictionsResult() {
        try {
            // An empty list throws here; the catch then leaves the index at 0 and returns null.
            String url = scheduleUrls.get(currentIndex);
            // execute() blocks the calling thread until the response or the failure arrives.
            Response<RestrictionsResult> response = scheduleApi.getRestrictionsSchedule(url).execute();
            RestrictionsResult result = response.body();
            if (result != null) {
                return result;
            } else {
                Loggi.d("RESTRICTION response body is null. Switch to next");
                switchToNext();
            }

        } catch (Exception e) {
            Loggi.e("RESTRICTIONS_API_ERROR: ", "Cant get restrictionApiModels schedule: " + e.getMessage());
            switchToNext();
        }

        return null;
    }
}
