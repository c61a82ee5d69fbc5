/*
 * Keeps cookies in memory as a HashSet of IdentifiableCookie wrappers, one per cookie identity,
 * and hands them out as plain Cookie objects. It has no locking of its own; PersistentCookieJar
 * guards it with synchronized methods.
 */
package ru.welsavia.admodule.api.cookie.cache;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {

    private Set<IdentifiableCookie> cookies = new HashSet<>();

    @Override
    public void addAll(final Collection<Cookie> newCookies) {
        for (final IdentifiableCookie cookie : IdentifiableCookie.fromCookies(newCookies)) {
            // HashSet.add keeps an existing equal element, so the old entry is removed first to
            // let the newer cookie win.
            this.cookies.remove(cookie);
            this.cookies.add(cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @NonNull
    @Override
    public Iterator<Cookie> iterator() {
        return new CookieIterator();
    }

    private class CookieIterator implements Iterator<Cookie> {

        private Iterator<IdentifiableCookie> delegate;

        CookieIterator() {
            this.delegate = cookies.iterator();
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Cookie next() {
            return delegate.next().getCookie();
        }

        @Override
        public void remove() {
            // Lets PersistentCookieJar drop expired cookies while iterating.
            delegate.remove();
        }

    }

}
