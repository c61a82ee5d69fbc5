// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** A track selector that maps the track groups of a source to the renderers of a player. */
public abstract class MappingTrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;

    /** The mapping of the last selection, or null before the first. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    final void setCurrentMappedTrackInfo(MappedTrackInfo mappedTrackInfo) {
        currentMappedTrackInfo = mappedTrackInfo;
    }

    /** The track groups mapped to each renderer. */
    public static final class MappedTrackInfo {

        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
