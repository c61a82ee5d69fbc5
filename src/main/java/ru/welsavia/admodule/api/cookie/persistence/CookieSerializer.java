/*
 * encode writes nine fields in a fixed order and decode reads them back in that same order, so any
 * change to one method must be made to the other too.
 */
package ru.welsavia.admodule.api.cookie.persistence;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import okhttp3.Cookie;

/**
 * Turns a Cookie into a String for SharedPreferences and back: the cookie's fields written with a
 * DataOutputStream, Base64-encoded so the preferences file can hold them.
 */
public class CookieSerializer {

    /**
     * Writes name, value, domain and path as length-prefixed UTF strings, then the expiry as eight
     * bytes, then four flags of one byte each.
     */
    public String encode(final Cookie cookie) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(cookie.name());
            out.writeUTF(cookie.value());
            out.writeUTF(cookie.domain());
            out.writeUTF(cookie.path());
            out.writeLong(cookie.expiresAt());
            out.writeBoolean(cookie.persistent());
            out.writeBoolean(cookie.secure());
            out.writeBoolean(cookie.httpOnly());
            out.writeBoolean(cookie.hostOnly());
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
            throw new IllegalStateException(e);
        }
        // NO_WRAP keeps the result free of line breaks, and decode has to use the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Returns null for a value that encode did not make.
     */
    public Cookie decode(final String encodedCookie) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(encodedCookie, Base64.NO_WRAP)))) {
            final Cookie.Builder builder = new Cookie.Builder()
                    .name(in.readUTF())
                    .value(in.readUTF());
            // The domain is held until the host-only flag is read, because that flag decides which
            // builder call receives it.
            final String domain = in.readUTF();
            builder.path(in.readUTF());
            final long expiresAt = in.readLong();
            // This is the persistent flag: expiresAt is set only for a persistent cookie, so a
            // session cookie keeps the builder's default expiry.
            if (in.readBoolean()) {
                builder.expiresAt(expiresAt);
            }
            if (in.readBoolean()) {
                builder.secure();
            }
            if (in.readBoolean()) {
                builder.httpOnly();
            }
            if (in.readBoolean()) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            return builder.build();
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            // Bad Base64, a truncated stream or a field the builder rejects all end here.
            return null;
        }
    }
}
