/*
 * Fetches the ad-injection schedule from a list of mirror URLs. It stays on one URL while that URL
 * answers and moves to the next URL after any failure. The call uses execute(), so it blocks the
 * calling thread. A failed fetch returns an empty list, and only the next call tries the next URL.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi;
import ru.welsavia.channelone.tv1player.api.model.AdInjectSchedule;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;

public class AdvertInjectionsRepository {

    private AdInjectionScheduleApi scheduleApi;

    private final List<String> urls;
    private int currentIndex = 0;

    private AdvertInjectionsRepository(Retrofit retrofit, List<String> urls) {
        scheduleApi = retrofit.create(AdInjectionScheduleApi.class);
        this.urls = urls;
    }

    /**
     * Wraps around the list. With three URLs the index goes 0, 1, 2, 0. With an empty list it
     * stays 0, and urls.get(0) in getSchedule then throws and ends in the catch.
     */
    private void switchToNextUrl() {
        if (currentIndex < urls.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
    }

    public static AdvertInjectionsRepository createInstance(Retrofit retrofit, List<String> urls) {
        return new AdvertInjectionsRepository(retrofit, urls);
    }

    /**
     * There is no retry inside one call. A success leaves currentIndex unchanged, so later calls
     * keep using the URL that worked.
     */
    public List<AdInjection> getSchedule() {
        try {
            Response<AdInjectSchedule> response = scheduleApi
                    .getAdInjectionSchedule(urls.get(currentIndex))
                    .execute();

            AdInjectSchedule adInjectSchedule = response.body();
            // Retrofit gives a null body for non-2xx responses, so HTTP error statuses also take
            // this branch and rotate the URL.
            if (adInjectSchedule != null) {
                return adInjectSchedule.getAdInjections();
            } else {
                Loggi.d("SCHEDULE response body is null. Switch to next");
                switchToNextUrl();
            }
        } catch (Exception e) {
            Loggi.d("Cant get ad inject schedule " + e.getMessage() + ". Switch to next");
            switchToNextUrl();
        }

        // Callers get an empty list, never null, from this path.
        return new ArrayList<>(0);
    }
}
