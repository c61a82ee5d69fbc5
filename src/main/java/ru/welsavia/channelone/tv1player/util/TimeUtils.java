package ru.welsavia.channelone.tv1player.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static final Locale LOCALE_RU = new Locale("ru", "RU");

    private TimeUtils() {
    }

    /**
     * The current moment. A Date holds no time zone, so it is the same instant in UTC.
     */
    public static Date getUTCdatetimeAsDate() {
        return new Date();
    }

    public static double msToSeconds(double ms) {
        return ms / 1000;
    }

    public static double secondsToMs(double seconds) {
        return seconds * 1000;
    }

    /**
     * A new formatter on each call, because SimpleDateFormat is not thread-safe. It reads and
     * writes UTC dates such as 2000-01-01T00:00:00.000Z.
     */
    public static SimpleDateFormat getFullDateSimpleDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", LOCALE_RU);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Turns a UTC date such as 1970-01-01T00:00:01.000Z into epoch milliseconds as text ("1000").
     * Returns null when the text is not such a date.
     */
    @Nullable
    public static String fullUtcDateToMills(String fullUtcDate) {
        try {
            return String.valueOf(getFullDateSimpleDateFormat().parse(fullUtcDate).getTime());
        } catch (ParseException e) {
            return null;
        }
    }
}
