// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.upstream;

/** Estimates bandwidth from transfers. This player transfers nothing, so there is no estimate. */
public final class DefaultBandwidthMeter {

    /** The estimate when nothing has been measured. */
    public static final long NO_ESTIMATE = -1;

    /** Always {@link #NO_ESTIMATE}: nothing is transferred to measure. */
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
