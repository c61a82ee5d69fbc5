// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2;

/**
 * Playback speed and pitch. This player plays at normal speed only and never reports a change, so
 * the class is only the type named by {@link Player.EventListener#onPlaybackParametersChanged}.
 */
public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
