/*
 * Gives OkHttp a two-layer cookie store. An in-memory CookieCache answers requests, and a
 * CookiePersistor keeps persistent cookies across restarts. Every public method is synchronized on
 * the jar, so cache iteration and updates from different calls don't overlap.
 */
package ru.welsavia.admodule.api.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import ru.welsavia.admodule.api.cookie.cache.CookieCache;
import ru.welsavia.admodule.api.cookie.persistence.CookiePersistor;

public class PersistentCookieJar implements ClearableCookieJar {

    private CookieCache cache;
    private CookiePersistor persistor;

    public PersistentCookieJar(final CookieCache cache, final CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;

        // Seeds memory with the stored cookies so they are sent right after a restart.
        cache.addAll(persistor.loadAll());
    }

    private static List<Cookie> filterPersistent(final List<Cookie> cookies) {
        final List<Cookie> validCookies = new ArrayList<>();
        for (final Cookie cookie : cookies) {
            if (cookie.persistent()) {
                validCookies.add(cookie);
            }
        }
        return validCookies;
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }

    @Override
    public synchronized void clearSession() {
        cache.clear();
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized List<Cookie> loadForRequest(final HttpUrl url) {
        final List<Cookie> removedExpiredCookies = new ArrayList<>();
        final List<Cookie> validCookies = new ArrayList<>();
        final Iterator<Cookie> it = cache.iterator();
        while (it.hasNext()) {
            final Cookie currentCookie = it.next();
            if (isExpired(currentCookie)) {
                removedExpiredCookies.add(currentCookie);
                // Removing through the iterator keeps the cache walk valid. The expired cookies
                // are then deleted from storage below.
                it.remove();
            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }

        persistor.removeAll(removedExpiredCookies);

        return validCookies;
    }

    @Override
    public synchronized void saveFromResponse(final HttpUrl url, final List<Cookie> cookies) {
        // Every cookie goes to memory and replaces one with the same identity. Only persistent
        // ones are written to storage.
        cache.addAll(cookies);
        persistor.saveAll(filterPersistent(cookies));
    }

    private static boolean isExpired(final Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

}
