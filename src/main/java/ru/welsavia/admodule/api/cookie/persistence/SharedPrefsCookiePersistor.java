/*
 * Stores cookies in the "CookiePersistence" SharedPreferences file, one string entry per cookie
 * encoded by CookieSerializer. Every write uses commit, so it has finished when the method
 * returns; the lint annotation silences the warning for that.
 */
package ru.welsavia.admodule.api.cookie.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

@SuppressLint("ApplySharedPref")
public class SharedPrefsCookiePersistor implements CookiePersistor {

    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(final Context context) {
        this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE));
    }

    public SharedPrefsCookiePersistor(final SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }

    @Override
    public List<Cookie> loadAll() {
        // Every stored value must be a String, because each one is cast. Entries that decode to
        // null are skipped but stay stored.
        final List<Cookie> cookies = new ArrayList<>(prefs.getAll().size());
        for (final Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            final String serializedCookie = (String) entry.getValue();
            final Cookie cookie = new CookieSerializer().decode(serializedCookie);
            if (cookie != null) {
                cookies.add(cookie);
            }

        }

        return cookies;
    }

    @Override
    public void removeAll(final Collection<Cookie> cookies) {
        // All removals go into one editor and one commit.
        final SharedPreferences.Editor editor = prefs.edit();
        for (final Cookie cookie : cookies) {
            editor.remove(buildKey(cookie));
        }
        editor.commit();
    }

    @Override
    public void saveAll(final Collection<Cookie> cookies) {
        final SharedPreferences.Editor editor = prefs.edit();
        for (final Cookie cookie : cookies) {
            editor.putString(buildKey(cookie), new CookieSerializer().encode(cookie));
        }
        editor.commit();
    }

    private static String buildKey(final Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

}
