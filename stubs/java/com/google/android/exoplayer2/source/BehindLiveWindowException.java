// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Thrown when playback falls behind the live window of a stream. */
public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }
}
