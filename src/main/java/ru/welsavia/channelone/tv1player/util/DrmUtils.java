/*
 * Turns a DRM scheme string into its UUID. The names widevine, playready and clearkey are matched
 * without regard to case and map to the ExoPlayer constants. Any other string is parsed as a
 * literal UUID, and input that fails to parse raises UnsupportedDrmException with the
 * unsupported-scheme reason.
 */
package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.util.Util;

import java.util.UUID;

public class DrmUtils {
    public static UUID getDrmUuid(String drmScheme) throws UnsupportedDrmException {
        switch (Util.toLowerInvariant(drmScheme)) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                try {
                    // "Widevine" or "WIDEVINE" never reaches this line. UUID.fromString throws
                    // IllegalArgumentException on malformed text, and that exception is caught as
                    // a RuntimeException.
                    return UUID.fromString(drmScheme);
                } catch (RuntimeException e) {
                    throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
                }
        }
    }
}
