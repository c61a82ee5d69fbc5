// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Selects one track per renderer by its {@link Parameters}: nothing for a disabled renderer, the
 * overridden track where a {@link SelectionOverride} is set for the renderer's track groups, else
 * the first track of the first group.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    /** Told when the parameters change, so that the player selects again. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private final AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = new Parameters(Integer.MAX_VALUE,
            new HashMap<Integer, Map<TrackGroupArray, SelectionOverride>>(), new HashSet<Integer>());
    private InvalidationListener listener;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /** Called by the player that uses this selector. */
    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        parameters = parametersBuilder.build();
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }

    /**
     * Called by the player: maps {@code rendererTrackGroups[i]} to renderer i (kept as the current
     * mapped track info) and selects a track for each renderer.
     */
    public TrackSelectionArray selectTracks(TrackGroupArray[] rendererTrackGroups) {
        setCurrentMappedTrackInfo(new MappedTrackInfo(rendererTrackGroups));
        TrackSelection[] selections = new TrackSelection[rendererTrackGroups.length];
        for (int i = 0; i < rendererTrackGroups.length; i++) {
            TrackGroupArray groups = rendererTrackGroups[i];
            if (parameters.getRendererDisabled(i) || groups.length == 0) {
                continue;
            }
            SelectionOverride override = parameters.getSelectionOverride(i, groups);
            if (override != null) {
                selections[i] = new TrackSelection(groups.get(override.groupIndex), override.tracks[0]);
            } else {
                selections[i] = new TrackSelection(groups.get(0), 0);
            }
        }
        return new TrackSelectionArray(selections);
    }

    /** Selection constraints and overrides. */
    public static final class Parameters {

        /** Highest video bitrate to select; no limit by default. */
        public final int maxVideoBitrate;

        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        private final Set<Integer> disabledRenderers;

        private Parameters(int maxVideoBitrate, Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides,
                           Set<Integer> disabledRenderers) {
            this.maxVideoBitrate = maxVideoBitrate;
            this.selectionOverrides = selectionOverrides;
            this.disabledRenderers = disabledRenderers;
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        /** The override for the renderer's track groups, or null. */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides == null ? null : overrides.get(groups);
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    /** Builds {@link Parameters}. */
    public static final class ParametersBuilder {

        private final int maxVideoBitrate;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();
        private final Set<Integer> disabledRenderers;

        private ParametersBuilder(Parameters initialValues) {
            maxVideoBitrate = initialValues.maxVideoBitrate;
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry
                    : initialValues.selectionOverrides.entrySet()) {
                selectionOverrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            disabledRenderers = new HashSet<>(initialValues.disabledRenderers);
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                                      SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        /** Removes the overrides of every renderer. */
        public ParametersBuilder clearSelectionOverrides() {
            selectionOverrides.clear();
            return this;
        }

        public Parameters build() {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : selectionOverrides.entrySet()) {
                overrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return new Parameters(maxVideoBitrate, overrides, new HashSet<>(disabledRenderers));
        }
    }

    /** Forces the given tracks of one track group. */
    public static final class SelectionOverride {

        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            this.length = tracks.length;
        }
    }
}
