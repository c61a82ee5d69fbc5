// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2;

/** The timeline of the prepared source: one window. */
public final class Timeline {

    private final long windowStartTimeMs;

    Timeline(long windowStartTimeMs) {
        this.windowStartTimeMs = windowStartTimeMs;
    }

    /** Fills {@code window} with the window at {@code windowIndex} and returns it. */
    public Window getWindow(int windowIndex, Window window) {
        window.windowStartTimeMs = windowStartTimeMs;
        return window;
    }

    /** A window of the timeline. */
    public static final class Window {

        /** Wall-clock time of the start of the window, or {@link C#TIME_UNSET}. */
        public long windowStartTimeMs = C.TIME_UNSET;
    }
}
