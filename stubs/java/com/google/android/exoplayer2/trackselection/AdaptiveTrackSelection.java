// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

/** Adapts the video track to the bandwidth. Only its factory, which keeps its settings, is here. */
public final class AdaptiveTrackSelection {

    public static final long DEFAULT_MIN_TIME_BETWEEN_BUFFER_REEVALUATION_MS = 2000;

    private AdaptiveTrackSelection() {
    }

    /** Settings of adaptive selection. */
    public static final class Factory {

        private final DefaultBandwidthMeter bandwidthMeter;
        private final int minDurationForQualityIncreaseMs;
        private final int maxDurationForQualityDecreaseMs;
        private final int minDurationToRetainAfterDiscardMs;
        private final float bandwidthFraction;
        private final float bufferedFractionToLiveEdgeForQualityIncrease;
        private final long minTimeBetweenBufferReevaluationMs;
        private final Clock clock;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this(bandwidthMeter, 10000, 25000, 25000, 0.75f, 0.75f,
                    DEFAULT_MIN_TIME_BETWEEN_BUFFER_REEVALUATION_MS, Clock.DEFAULT);
        }

        public Factory(int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                       int minDurationToRetainAfterDiscardMs, float bandwidthFraction,
                       float bufferedFractionToLiveEdgeForQualityIncrease,
                       long minTimeBetweenBufferReevaluationMs, Clock clock) {
            this(null, minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs,
                    minDurationToRetainAfterDiscardMs, bandwidthFraction,
                    bufferedFractionToLiveEdgeForQualityIncrease, minTimeBetweenBufferReevaluationMs, clock);
        }

        /**
         * The stored settings are never read in this stub, so changing them alters no playback
         * here, unlike the library, whose factory builds track selections that use them.
         */
        private Factory(DefaultBandwidthMeter bandwidthMeter, int minDurationForQualityIncreaseMs,
                        int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs,
                        float bandwidthFraction, float bufferedFractionToLiveEdgeForQualityIncrease,
                        long minTimeBetweenBufferReevaluationMs, Clock clock) {
            this.bandwidthMeter = bandwidthMeter;
            this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
            this.bandwidthFraction = bandwidthFraction;
            this.bufferedFractionToLiveEdgeForQualityIncrease = bufferedFractionToLiveEdgeForQualityIncrease;
            this.minTimeBetweenBufferReevaluationMs = minTimeBetweenBufferReevaluationMs;
            this.clock = clock;
        }
    }
}
