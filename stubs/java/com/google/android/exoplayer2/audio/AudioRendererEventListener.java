// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.audio;

/** Listener of the audio renderer. This player renders no audio, so it reports nothing here. */
public interface AudioRendererEventListener {
}
