// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.drm;

/** Listener of DRM sessions. This player opens no DRM session, so it reports nothing here. */
public interface DefaultDrmSessionEventListener {
}
