/*
 * Each callback turns one player event into a debug or error line under one tag. Track logging
 * ignores the tracks passed with the event and reads the mapping from the MappingTrackSelector
 * given at construction. That selector has to be the one the player uses, or the logged tracks
 * will not match what plays.
 */
package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Writes the player's events to Loggi: state changes, errors, the tracks mapped to each renderer
 * and stream metadata. It is registered with the player, its renderers, the media source and the
 * DRM session manager.
 */
public class EventLogger implements Player.EventListener, MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener, MediaSourceEventListener, DefaultDrmSessionEventListener {

    private static final String TAG = "EventLogger";

    /**
     * Read only in onTracksChanged, for the current mapping of tracks to renderers.
     */
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is logged as ExoPlayer's numeric Player state constant, not as a name.
        Loggi.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Passing the exception as well as the message keeps its stack trace in the log.
        Loggi.e(TAG, "playerFailed", error);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // This is null while no track selection has been made yet; then an empty track list is
        // logged.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Loggi.d(TAG, "Tracks []");
            return;
        }
        // Logs one line per track, going through renderers, then their groups, then the tracks of
        // each group. For example, two renderers with one group of three tracks each give six
        // lines; a renderer with no groups logs nothing.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    Loggi.d(TAG, "Renderer " + rendererIndex + " group " + groupIndex + " track " + trackIndex
                            + ": " + Format.toLogString(format));
                }
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // One line per metadata entry, in the order the Metadata object holds them.
        for (int i = 0; i < metadata.length(); i++) {
            Loggi.d(TAG, "metadata: " + metadata.get(i));
        }
    }
}
