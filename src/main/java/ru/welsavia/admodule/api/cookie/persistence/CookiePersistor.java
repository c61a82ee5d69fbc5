package ru.welsavia.admodule.api.cookie.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * The storage of persistent cookies.
 */
public interface CookiePersistor {

    List<Cookie> loadAll();

    /**
     * Stores the cookies, replacing stored cookies of the same identity.
     */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
