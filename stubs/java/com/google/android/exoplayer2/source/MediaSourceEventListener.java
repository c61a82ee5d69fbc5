// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.source;

/** Listener of media loads. This player loads no media, so it reports nothing here. */
public interface MediaSourceEventListener {
}
