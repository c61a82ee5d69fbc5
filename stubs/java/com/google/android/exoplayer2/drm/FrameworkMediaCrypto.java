// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.drm;

/** The media crypto of the platform DRM. */
public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
