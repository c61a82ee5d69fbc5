/*
 * Gives each installation a stable tracking user id: a random UUID made on first request and kept
 * in private SharedPreferences of the SDK's context.
 */
package ru.welsavia.channelone.tv1player.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class TrackerSettings {
    private TrackerSettings() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("tracker_sp_name", Context.MODE_PRIVATE);
    }

    public static String getUserId() {
        SharedPreferences preferences = getPreferences(ValvoroSDK.getInstance());

        // apply() updates the in-memory preferences at once, so the getString below already sees
        // the new UUID even before the disk write ends.
        if (!preferences.contains("ts_key_user_id")) {
            preferences.edit().putString("ts_key_user_id", UUID.randomUUID().toString()).apply();
        }

        return preferences.getString("ts_key_user_id", "");
    }
}
