/*
 * Wraps an OkHttp Cookie so that collections compare cookies by name, domain, path, secure flag
 * and host-only flag, leaving out value and expiry. Two "sid" cookies for the same domain and path
 * but with different values are therefore equal. This lets SetCookieCache replace an old cookie
 * with a newer one.
 */
package ru.welsavia.admodule.api.cookie.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public class IdentifiableCookie {

    private Cookie cookie;

    IdentifiableCookie(final Cookie cookie) {
        this.cookie = cookie;
    }

    static List<IdentifiableCookie> fromCookies(final Collection<Cookie> cookies) {
        final List<IdentifiableCookie> identifiableCookies = new ArrayList<>(cookies.size());
        for (final Cookie cookie : cookies) {
            identifiableCookies.add(new IdentifiableCookie(cookie));
        }
        return identifiableCookies;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof IdentifiableCookie)) {
            return false;
        }

        final IdentifiableCookie otherIdentifiable = (IdentifiableCookie) other;
        return otherIdentifiable.cookie.name().equals(this.cookie.name())
                && otherIdentifiable.cookie.domain().equals(this.cookie.domain())
                && otherIdentifiable.cookie.path().equals(this.cookie.path())
                && otherIdentifiable.cookie.secure() == this.cookie.secure()
                && otherIdentifiable.cookie.hostOnly() == this.cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal wrappers get equal hashes, as
        // HashSet needs.
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (cookie.secure() ? 0 : 1);
        hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
        return hash;
    }

    Cookie getCookie() {
        return cookie;
    }

}
