// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.util;

import android.os.SystemClock;

/** A clock. */
public interface Clock {

    /** The clock of the system: {@link SystemClock#elapsedRealtime()}. */
    Clock DEFAULT = SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
