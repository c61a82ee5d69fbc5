// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.drm;

/** Manages DRM sessions for media crypto of type {@code T}. */
public interface DrmSessionManager<T> {
}
