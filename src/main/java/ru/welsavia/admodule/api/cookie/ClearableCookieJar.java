package ru.welsavia.admodule.api.cookie;

import okhttp3.CookieJar;

/**
 * A CookieJar whose cookies can be dropped: all of them, or only the session ones.
 */
public interface ClearableCookieJar extends CookieJar {

    /**
     * Drops the cookies that are not persisted.
     */
    void clearSession();

    /**
     * Drops every cookie, persisted ones included.
     */
    void clear();
}
