// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.video;

/** Listener of the video renderer. This player decodes no video, so it reports nothing here. */
public interface VideoRendererEventListener {
}
