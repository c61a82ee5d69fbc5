/*
 * Process-wide logging switch and tag holder behind static level methods (v, d, i, w, e). Each
 * level method does nothing unless the enabled flag is set. Message-only and
 * message-with-Throwable forms resolve the base tag, while forms that take their own tag combine
 * it with the base tag through prefixTag. Both fields are volatile, so a flag or tag set on one
 * thread is seen by calls on other threads. Logging starts disabled.
 */
package ru.welsavia.channelone.tv1player.util;

public class Loggi {

    private static volatile String tag = "Loggi";
    private static volatile boolean enabled = false;

    private Loggi() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setIsEnabled(boolean enabled) {
        Loggi.enabled = enabled;
    }

    private static String getTag() {
        return tag;
    }

    public static void setTag(String tag) {
        Loggi.tag = tag;
    }

    // Only the tag is resolved here; nothing is written to the log output.
    public static void v(String msg) {
        if (isEnabled()) {
            getTag();
        }
    }

    public static void d(String msg) {
        if (isEnabled()) {
            getTag();
        }
    }

    public static void i(String msg) {
        if (isEnabled()) {
            getTag();
        }
    }

    public static void w(String msg) {
        if (isEnabled()) {
            getTag();
        }
    }

    public static void e(String msg) {
        if (isEnabled()) {
            getTag();
        }
    }

    /**
     * The parameter shadows the field, so the base tag is read explicitly as Loggi.tag; with base
     * "Loggi" and argument "Net" the result is "Loggi/Net".
     */
    private static String prefixTag(String tag) {
        return Loggi.tag + "/" + tag;
    }

    public static void v(String tag, String msg) {
        if (isEnabled()) {
            prefixTag(tag);
        }
    }

    public static void d(String tag, String msg) {
        if (isEnabled()) {
            prefixTag(tag);
        }
    }

    public static void i(String tag, String msg) {
        if (isEnabled()) {
            prefixTag(tag);
        }
    }

    public static void w(String tag, String msg) {
        if (isEnabled()) {
            prefixTag(tag);
        }
    }

    public static void e(String tag, String msg) {
        if (isEnabled()) {
            prefixTag(tag);
        }
    }

    /**
     * A call with two Strings binds to e(String, String) instead, so only a Throwable second
     * argument reaches this form.
     */
    public static void e(String msg, Throwable e) {
        if (isEnabled()) {
            getTag();
        }
    }

    public static void w(String msg, Throwable e) {
        if (isEnabled()) {
            getTag();
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (isEnabled()) {
            prefixTag(tag);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (isEnabled()) {
            prefixTag(tag);
        }
    }
}
