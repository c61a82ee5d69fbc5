package ru.welsavia.admodule.api.cookie.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * The cookies kept in memory; the iterator's remove drops a cookie from the cache.
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies, replacing a kept cookie of the same identity.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
