// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/** The track selected from one track group. */
public final class TrackSelection {

    private final TrackGroup group;
    private final int selectedIndex;

    TrackSelection(TrackGroup group, int selectedIndex) {
        this.group = group;
        this.selectedIndex = selectedIndex;
    }

    public TrackGroup getTrackGroup() {
        return group;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Format getSelectedFormat() {
        return group.getFormat(selectedIndex);
    }
}
