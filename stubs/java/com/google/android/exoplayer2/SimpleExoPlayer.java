// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that goes through the states of playback without decoding anything. prepare() moves to
 * {@link Player#STATE_BUFFERING} and, posted on the main looper, to {@link Player#STATE_READY}
 * (after telling the timeline and the tracks). While ready and playing the position advances with
 * {@link Clock#DEFAULT}, up to the duration when one is known; at that point the player ends
 * ({@link Player#STATE_ENDED}) or, with a repeat mode, starts again from 0.
 *
 * <p>The source reports no duration and no tracks of its own (nothing is read): tests give them with
 * {@link #setDuration(long)} and {@link #setTrackGroups(int, TrackGroupArray)}, and drive errors and
 * metadata with {@link #simulateError(ExoPlaybackException)} and {@link #emitMetadata(Metadata)}.
 */
public class SimpleExoPlayer implements Player {

    /** The renderers of the player by index, as track types. */
    private static final int[] RENDERER_TYPES = {
            C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final DefaultTrackSelector trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<MetadataOutput> metadataOutputs = new CopyOnWriteArrayList<>();
    private final List<AudioRendererEventListener> audioDebugListeners = new ArrayList<>();
    private final List<VideoRendererEventListener> videoDebugListeners = new ArrayList<>();
    private final TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[RENDERER_TYPES.length];

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private ExoPlaybackException playbackError;
    private TrackSelectionArray trackSelections;
    private int windowIndex;
    private long durationMs = C.TIME_UNSET;
    /** The position at {@link #positionRealtimeMs}; it advances from there while playing. */
    private long positionMs;
    private long positionRealtimeMs;
    /** Counts prepare and release calls, to tell whether a listener started a new playback. */
    private int generation;

    private final Runnable readyRunnable = this::onSourcePrepared;
    private final Runnable endRunnable = this::onEndReached;
    private final Runnable reselectRunnable = () -> selectTracks(false);

    SimpleExoPlayer(DefaultTrackSelector trackSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
        for (int i = 0; i < rendererTrackGroups.length; i++) {
            rendererTrackGroups[i] = new TrackGroupArray();
        }
        trackSelector.init(() -> {
            handler.removeCallbacks(reselectRunnable);
            handler.post(reselectRunnable);
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.add(listener);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * Starts preparing {@code mediaSource}: buffering now, ready once the main looper runs the
     * posted step. The duration is unknown again until {@link #setDuration(long)}.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        cancelPending();
        generation++;
        this.mediaSource = mediaSource;
        playbackError = null;
        durationMs = C.TIME_UNSET;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        } else {
            positionMs = getCurrentPosition();
        }
        positionRealtimeMs = Clock.DEFAULT.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        setPlaybackState(STATE_BUFFERING);
        handler.post(readyRunnable);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleEnd();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /** Moves to {@code positionMs} (at least 0, at most the duration when known) and tells listeners. */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        long position = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        this.positionMs = position;
        positionRealtimeMs = Clock.DEFAULT.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_READY);
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
        scheduleEnd();
    }

    /** Stops playback: the player goes idle and keeps its position. */
    public void stop() {
        cancelPending();
        holdPosition();
        playbackError = null;
        setPlaybackState(STATE_IDLE);
    }

    /** Stops everything and forgets the listeners; listeners are not told. */
    public void release() {
        cancelPending();
        handler.removeCallbacks(reselectRunnable);
        holdPosition();
        generation++;
        playbackState = STATE_IDLE;
        mediaSource = null;
        trackSelector.init(null);
        listeners.clear();
        metadataOutputs.clear();
    }

    public void setRepeatMode(@RepeatMode int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
        scheduleEnd();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** The track type of renderer {@code index}: video, audio, text, metadata in that order. */
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** The duration of the source, or {@link C#TIME_UNSET} when unknown (a live stream). */
    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (playbackState != STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long position = positionMs + Clock.DEFAULT.elapsedRealtime() - positionRealtimeMs;
        if (durationMs != C.TIME_UNSET) {
            position = repeatMode == REPEAT_MODE_OFF || durationMs == 0
                    ? Math.min(position, durationMs) : position % durationMs;
        }
        return position;
    }

    /** Everything up to the duration once ready when the duration is known, else the position. */
    public long getBufferedPosition() {
        if (durationMs != C.TIME_UNSET && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            return durationMs;
        }
        return getCurrentPosition();
    }

    public int getBufferedPercentage() {
        if (durationMs == C.TIME_UNSET) {
            return 0;
        }
        if (durationMs == 0) {
            return 100;
        }
        return (int) Math.max(0, Math.min(100, getBufferedPosition() * 100 / durationMs));
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getContentDuration() {
        return getDuration();
    }

    // Members for tests and stand-ins: the real library reads these from the media.

    /** The source given to the last prepare(). */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** The DRM session manager the player was made with, or null. */
    public DrmSessionManager<FrameworkMediaCrypto> getDrmSessionManager() {
        return drmSessionManager;
    }

    /** Sets the duration of the prepared source ({@link C#TIME_UNSET} for a live stream). */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        scheduleEnd();
    }

    /**
     * Gives the track groups of the source for the renderer of {@code trackType}; once ready the
     * tracks are selected again and listeners told.
     */
    public void setTrackGroups(int trackType, TrackGroupArray trackGroups) {
        for (int i = 0; i < RENDERER_TYPES.length; i++) {
            if (RENDERER_TYPES[i] == trackType) {
                rendererTrackGroups[i] = trackGroups;
            }
        }
        if (trackSelections != null) {
            selectTracks(true);
        }
    }

    /** Fails playback with {@code error}: the player goes idle and listeners get onPlayerError. */
    public void simulateError(ExoPlaybackException error) {
        cancelPending();
        holdPosition();
        playbackError = error;
        playbackState = STATE_IDLE;
        int errorGeneration = generation;
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        // A listener may have prepared again or released; then the new state stands.
        if (generation == errorGeneration) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, STATE_IDLE);
            }
        }
    }

    /** Hands {@code metadata} to the metadata outputs, as a stream's timed metadata would be. */
    public void emitMetadata(Metadata metadata) {
        for (MetadataOutput output : metadataOutputs) {
            output.onMetadata(metadata);
        }
    }

    private void onSourcePrepared() {
        holdPosition();
        long windowStartTimeMs = durationMs == C.TIME_UNSET
                ? System.currentTimeMillis() - positionMs : C.TIME_UNSET;
        Timeline timeline = new Timeline(windowStartTimeMs);
        Object manifest = mediaSource instanceof DashMediaSource ? new DashManifest() : null;
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, manifest, TIMELINE_CHANGE_REASON_PREPARED);
        }
        selectTracks(true);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        setPlaybackState(STATE_READY);
        scheduleEnd();
    }

    private void onEndReached() {
        holdPosition();
        if (repeatMode != REPEAT_MODE_OFF) {
            positionMs = 0;
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            scheduleEnd();
        } else {
            positionMs = durationMs;
            setPlaybackState(STATE_ENDED);
        }
    }

    /** Selects tracks and tells listeners when {@code force} is set or the selection changed. */
    private void selectTracks(boolean force) {
        if (!force && trackSelections == null) {
            return;
        }
        TrackSelectionArray oldSelections = trackSelections;
        trackSelections = trackSelector.selectTracks(rendererTrackGroups.clone());
        if (force || !sameSelections(oldSelections, trackSelections)) {
            List<TrackGroup> groups = new ArrayList<>();
            for (TrackGroupArray rendererGroups : rendererTrackGroups) {
                for (int i = 0; i < rendererGroups.length; i++) {
                    groups.add(rendererGroups.get(i));
                }
            }
            TrackGroupArray trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
            for (EventListener listener : listeners) {
                listener.onTracksChanged(trackGroups, trackSelections);
            }
        }
    }

    private static boolean sameSelections(TrackSelectionArray a, TrackSelectionArray b) {
        if (a == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            TrackSelection x = a.get(i);
            TrackSelection y = b.get(i);
            if (x == null ? y != null
                    : y == null || x.getTrackGroup() != y.getTrackGroup() || x.getSelectedIndex() != y.getSelectedIndex()) {
                return false;
            }
        }
        return true;
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        holdPosition();
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Fixes the current position as the base the clock advances from. */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        positionRealtimeMs = Clock.DEFAULT.elapsedRealtime();
    }

    /** Posts the end of the source for when the position reaches a known duration. */
    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            holdPosition();
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void cancelPending() {
        handler.removeCallbacks(readyRunnable);
        handler.removeCallbacks(endRunnable);
    }
}
