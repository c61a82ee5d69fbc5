/*
 * Reads and writes the user's default playback Quality through Prefser under a single preferences
 * key, falling back to the automatic preset. It also maps a bitrate to a Russian label. Both the
 * read and the write build a Prefser on the ValvoroSDK instance and swallow any exception, so a
 * failure shows up only as the automatic preset on read.
 */
package ru.welsavia.channelone.tv1player.util;

import android.support.annotation.NonNull;

import com.github.pwittchen.prefser.library.Prefser;

import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.entities.Quality;

public class QualitySettingHelper {

    public static final int LOW_QUALITY_BITRATE =  614400;
    public static final int HIGH_QUALITY_BITRATE =  1228800;

    @NonNull
    public static Quality getAutoQuality() {
        return new Quality("Автоматически", 0, 0, -1L, true);
    }

    public static Quality getSavedQuality() {
        try {
            Prefser prefser = new Prefser(ValvoroSDK.getInstance());
            return prefser.get("player_quality_default", Quality.class, getAutoQuality());
        } catch (Exception e) {
            return getAutoQuality();
        }
    }

    public static String getSelectedQualityDescription(Quality selectedQuality) {
        String quality = "высокое";
        if (selectedQuality != null) {
            // Each threshold includes its upper bound: 614400 is low, 614401 to 1228800 is medium,
            // and anything higher or a null quality is high.
            if (selectedQuality.getBitrate() <= LOW_QUALITY_BITRATE) {
                quality = "низкое";
            } else if (selectedQuality.getBitrate() > LOW_QUALITY_BITRATE
                    && selectedQuality.getBitrate() <= HIGH_QUALITY_BITRATE) {
                quality = "среднее";
            }
        }

        return quality;
    }

    public static void saveDefaultQualityPreset(Quality quality) {
        try {
            Prefser prefser = new Prefser(ValvoroSDK.getInstance());
            prefser.put("player_quality_default", quality);
        } catch (Exception e) {
        }
    }

}
