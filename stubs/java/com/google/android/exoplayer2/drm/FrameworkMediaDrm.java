// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** The platform DRM for one scheme. */
public final class FrameworkMediaDrm {

    private final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        return new FrameworkMediaDrm(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }
}
