package ru.welsavia.channelone.tv1player.util;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Joins a single URL and a list of URLs into one list, the single URL first, leaving out null
     * and empty entries. For example ("a", ["", "b"]) gives ["a", "b"].
     */
    public static List<String> createValidList(@Nullable String url, @Nullable List<String> urls) {
        List<String> validList = new ArrayList<>();
        if (!StringUtils.isNullOrEmpty(url)) {
            validList.add(url);
        }
        if (urls != null) {
            for (String item : urls) {
                if (!StringUtils.isNullOrEmpty(item)) {
                    validList.add(item);
                }
            }
        }
        return validList;
    }
}
