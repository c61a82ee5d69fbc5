package ru.welsavia.channelone.tv1player.util;

import android.support.annotation.Nullable;

import ru.welsavia.channelone.tv1player.player.model.VideoType;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The file extension that tells the player the stream format. UNKNOWN gives null, so the
     * format is inferred from the URL instead.
     */
    @Nullable
    public static String convertVideoTypeToExtension(VideoType videoType) {
        switch (videoType) {
            case MPDP:
            case MPD:
                return "mpd";
            case HLS:
                return "m3u8";
            default:
                return null;
        }
    }
}
