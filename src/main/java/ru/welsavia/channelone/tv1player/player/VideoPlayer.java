/*
 * Wraps a SimpleExoPlayer so callers drive playback through a small state machine and receive
 * events through a callbacks object plus one listener per concern. prepareVideo builds the player,
 * track selector, load control and optional DRM session manager on first use or when asked to
 * recreate. It then builds a DASH, HLS or extractor media source from the source URL and prepares
 * it. The player's event listener moves the state to PREPARED on the first ready event and
 * publishes duration, qualities and captions. The saved Quality becomes track selector overrides,
 * reapplied on every track change, and a main-thread Handler runs a one-second timer that pushes
 * position and wall-clock time while playing.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.TrackIndex;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.EventLogger;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.util.hlsParser.CustomHlsPlaylistParserFactory;

/**
 * This class is a wrapper over {@link SimpleExoPlayer} with extended functionality.
 *
 * <p>Some responsibilities of this class:
 * <ul>
 * <li>Playing DASH, HLS and other extractor-supported video.</li>
 * <li>Providing playback control, with state controlled by {@link State}</li>
 * <li>Providing buffering state and playback duration</li>
 * <li>Forwarding metadata from HLS stream to the consumer</li>
 * </ul>
 * </p>
 */
public class VideoPlayer implements VideoPlayerView, PlaybackControls {

    /**
     * Log tag passed to every Loggi call in this class.
     */
    private static final String TAG = "VideoPlayer";
    /**
     * Static, so one bandwidth estimate is shared by all instances and survives player recreation;
     * it is handed to the player, the media HTTP data sources and the DRM license source, read by
     * getBitrate, and copied into the quality preset in auto mode.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Null until the first prepareVideo and again after release; most public methods check for
     * null and then do nothing or return a default.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Created together with each new player; the caption, quality and subtitle methods dereference
     * it without a null check, so they need prepareVideo to have run at least once.
     */
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    /**
     * Set only in onPlayerError for errors that are not behind-live-window errors, and kept until
     * the next such error.
     */
    private ErrorPlayer lastError;

    /**
     * Kept so restartPlayback can prepare the same source again after playback falls behind the
     * live window.
     */
    private MediaSource mediaSource;
    /**
     * Must be set through setDisplay before the first prepareVideo, which attaches each newly
     * built player to it.
     */
    private PlayerView playerView;
    /**
     * Starts as the shared no-op implementation so every callbacks call works without a null
     * check; setCallbacksListener(null) restores it.
     */
    private PlayerCallbacks callbacks = emptyCallbacks;
    /**
     * Static no-op implementation, initialized with the class and therefore available when the
     * instance field above reads it.
     */
    private static final PlayerCallbacks emptyCallbacks = new PlayerCallbacks() {

        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onStartSeek() {
        }

        @Override
        public void onError(Exception exception) {
        }

        @Override
        public void onPlaybackComplete() {
        }

        @Override
        public void onMute(boolean muted) {
        }

        @Override
        public void onMetadataUpdate(Metadata metadata, String timestamp) {
        }

        @Override
        public void updateTimeInfo(int duration, int playedTime) {
        }

        @Override
        public void updateBufferingInfo(int percentage) {
        }
    };
    /**
     * Each listener defaults to a no-op lambda for the same reason as callbacks; their setters
     * ignore null, so a registered listener can be replaced but not cleared.
     */
    private OnMetadataChangeListener metadataChangeListener = (metadata, timestamp) -> {
    };
    private OnStateChangedListener stateChangedListener = newState -> {
    };
    private OnVolumeChangedListener volumeChangedListener = newState -> {
    };
    private OnBufferingChangedListener bufferingChangedListener = newState -> {
    };
    private OnAvailableQualitiesListener availableQualitiesListener = (qualities, isAutoQualityEnabled) -> {
    };
    private OnCaptionsAvailableListener captionsAvailableListener = captionLabels -> {
    };
    private OnCaptionsChangeListener captionsChangeListener = captionsEnabled -> {
    };
    private OnDurationChangeListener durationChangeListener = duration -> {
    };
    private OnErrorListener errorListener = error -> {
    };
    private OnQualityChangeListener qualityChangeListener = (quality, isAutoQuality) -> {
    };
    private OnSeekingListener seekingListener = seeking -> {
    };
    private OnSkipNextListener skipNextListener = () -> {
    };
    private OnSkipPreviousListener skipPreviousListener = () -> {
    };
    /**
     * Bound to the main looper, so timerRunnable and everything it calls run on the main thread
     * whichever thread calls startTimer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The wrapper's own state, separate from ExoPlayer's playback state; each change is reported
     * to stateChangedListener.
     */
    private State state = State.NULL;
    /**
     * Loaded from saved settings whenever a new player is built; chooses between adaptive
     * selection and a fixed track override, and must be non-null for updateQualitySelection and
     * setQuality.
     */
    private Quality quality;
    /**
     * An empty value makes prepareVideo build a default user agent from the app name instead.
     */
    private String userAgent;
    /**
     * True from each prepare call until the first STATE_READY; while true, buffering changes are
     * not reported and that READY event triggers the PREPARED handling.
     */
    private boolean isPreparing;
    private boolean isBuffering = false;
    /**
     * Guards startTimer against posting timerRunnable a second time, which would run two update
     * loops at once.
     */
    private boolean isTimerRunning = false;
    /**
     * The only listener with a null default; timerRunnable checks it before each call.
     */
    private OnTimeUpdateListener timeUpdateListener = null;


    /**
     * Only stores the user agent; no player exists until prepareVideo is called.
     */
    public VideoPlayer(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Walks every renderer and, for each text renderer that has at least one track group, disables
     * it in the selector parameters and reports captions off. Does nothing before tracks are
     * mapped. Also called on every PREPARED transition, so each prepared source starts with
     * captions off.
     */
    @Override
    public void disableTextSubtitle() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0 && exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                // Disable the text renderer
                trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(i, true));
                captionsChangeListener.OnCaptionsChange(false);
            }
        }
    }

    /**
     * Mirror of disableTextSubtitle; captionsChangeListener fires once per text renderer that has
     * track groups, so not at all for a stream without text tracks.
     */
    @Override
    public void enableTextSubtitle() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                if (exoPlayer != null && exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    // Enable the text renderer
                    trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(i, false));
                    captionsChangeListener.OnCaptionsChange(true);
                }
            }
        }
    }

    /**
     * Builds one Caption per format in the groups of the first text renderer, labelled with
     * Format.toLogString and tagged with the format language; empty before tracks are mapped or
     * when no text renderer exists.
     */
    @Override
    public List<Caption> getAvailableCaptions() {
        List<Caption> captions = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupsOfType(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    captions.add(new Caption(Format.toLogString(format), format.language));
                    Loggi.d(TAG, "Caption [" + j + "]" + Format.toLogString(format));
                }
            }
        }
        return captions;
    }

    /**
     * Builds one Quality per format of the first video renderer, in group and track order as
     * mapped, with labels from formatQualityLabel and the final flag false for each entry; empty
     * before tracks are mapped.
     */
    @Override
    public List<Quality> getAvailableQualities() {
        List<Quality> qualities = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupsOfType(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);

                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    qualities.add(new Quality(formatQualityLabel(format), format.height, format.width, format.bitrate, false));
                    Loggi.d(TAG, "Quality [" + j + "]" + Format.toLogString(format));
                }
            }
        }
        return qualities;
    }

    /**
     * Returns the maximum video bitrate cap stored in the selector parameters, a configured limit,
     * unlike getBitrate which returns the meter's measured estimate.
     */
    @Override
    public long getBandwidth() {
        return trackSelector.getParameters().maxVideoBitrate;
    }

    @Override
    public long getBitrate() {
        return bandwidthMeter.getBitrateEstimate();
    }

    /**
     * Returns -1 when no player exists.
     */
    @Override
    public long getBufferedPosition() {
        return exoPlayer != null ? exoPlayer.getBufferedPosition() : -1;
    }

    @Override
    public boolean getBufferingState() {
        return isBuffering;
    }

    /**
     * Falls back to 0 both when no player exists and when the player throws, with the exception
     * only logged; getBufferedPosition and getDuration return -1 instead in the no-player case.
     */
    @Override
    public long getCurrentPosition() {
        long currentPos = 0;
        if (exoPlayer != null) {
            try {
                currentPos = exoPlayer.getCurrentPosition();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }

        return currentPos;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    /**
     * Same fallback as getCurrentPosition: 0 with no player or on an exception.
     */
    @Override
    public int getCurrentWindowIndex() {
        int currentWindowIndex = 0;
        if (exoPlayer != null) {
            try {
                currentWindowIndex = exoPlayer.getCurrentWindowIndex();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }

        return currentWindowIndex;
    }

    @Override
    public long getDuration() {
        return exoPlayer != null ? exoPlayer.getDuration() : -1;
    }

    @Override
    public ErrorPlayer getLastError() {
        return lastError;
    }

    @Override
    public Quality getQuality() {
        return quality;
    }

    /**
     * Returns the current volume state. Volume state can be enabled and disabled.
     *
     * @return current volume state, see {@link VolumeState}
     */
    @Override
    public VolumeState getVolumeState() {
        // Only a volume of exactly 1.0 counts as ENABLED; any other value, or no player, reports
        // MUTED. setVolumeEnabled only ever sets 0 or 1.
        VolumeState volumeState = VolumeState.MUTED;

        if (exoPlayer != null) {
            if (exoPlayer.getVolume() == 1.0f) {
                volumeState = VolumeState.ENABLED;
            } else {
                volumeState = VolumeState.MUTED;
            }
        }

        return volumeState;
    }

    /**
     * Invokes {@link VideoPlayer.OnSkipNextListener#OnNext()}
     */
    @Override
    public void next() {
        skipNextListener.OnNext();
    }

    /**
     * Pause video playback.
     */
    @Override
    public void pause() {
        // The timer is stopped first so no time updates arrive while paused; state changes only if
        // setPlayWhenReady did not throw.
        if (exoPlayer != null) {
            try {
                stopTimer();
                exoPlayer.setPlayWhenReady(false);

                state = State.PAUSED;
                stateChangedListener.onStateChanged(state);
                callbacks.onPause();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Prepares the given source for playback, creating a new player if there is none yet or
     * {@code recreate} is set.
     */
    @Override
    public void prepareVideo(final Context context,
                             final boolean keepPosition,
                             boolean recreate,
                             SourceInfo sourceInfo,
                             @Nullable DrmInfo drmInfo,
                             int maxBufferingMs) {
        // Local copy shadows the field; an empty configured agent is replaced by one derived from
        // the app name.
        String userAgent = this.userAgent.isEmpty() ? Util.getUserAgent(context, context.getString(R.string.app_name)) : this.userAgent;

        // A new player, track selector and event logger are built only the first time or when
        // recreate is set; a player being replaced is released first. Otherwise the existing
        // player is reused and only the media source is replaced.
        if (exoPlayer == null || recreate) {
            if (exoPlayer != null) exoPlayer.release();
            // New selector using the adaptive factory built in createTrackSelectionFactory.
            trackSelector = new DefaultTrackSelector(createTrackSelectionFactory());

            // The saved quality must be loaded before updateQualitySelection, which dereferences
            // it. No tracks are mapped yet, so a fixed preset has no effect here and is applied
            // when onTracksChanged calls it again.
            quality = QualitySettingHelper.getSavedQuality();
            updateQualitySelection();

            // Created before the DRM session manager because buildDrmSessionManager registers it
            // as a DRM listener.
            eventLogger = new EventLogger(trackSelector);
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

            // Without drmInfo the player is built with a null DRM manager; createDrmSessionManager
            // also returns null when the scheme is unsupported.
            if (drmInfo != null) {
                drmSessionManager = createDrmSessionManager(drmInfo, userAgent);
            }
            // Extension renderers are off, so only the built-in renderers are used.
            @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                    .setExtensionRendererMode(extensionRendererMode);

            // Buffer sizes come from maxBufferingMs; see createLoadControl for the three cases.
            DefaultLoadControl loadControl = createLoadControl(maxBufferingMs);

            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl,
                    drmSessionManager, bandwidthMeter);

            // Each newly built player starts in NULL, reported before any listener is attached to
            // it.
            state = State.NULL;
            stateChangedListener.onStateChanged(state);

            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    // Only DASH timelines produce a timestamp: window start plus current position
                    // gives a wall-clock time. With windowStartTimeMs 5000000 and position 30000,
                    // 5030000 is formatted as a date for the metadata listener and sent as
                    // "5030000" to callbacks; metadata is null in both.
                    if (manifest instanceof DashManifest) {
                        Timeline.Window window = timeline.getWindow(getCurrentWindowIndex(), new Timeline.Window());
                        long timeInMS = window.windowStartTimeMs + getCurrentPosition();
                        String timestamp = TimeUtils.getFullDateSimpleDateFormat().format((double) (timeInMS));
                        metadataChangeListener.onMetadataChanged(null, timestamp);
                        callbacks.onMetadataUpdate(null, String.format(TimeUtils.LOCALE_RU, "%.0f", (double) (timeInMS)));
                    }
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    // Track info is mapped by now, so a fixed quality override that could not be
                    // applied during prepareVideo takes effect here.
                    updateQualitySelection();
                    logTrackSelections(trackSelections);
                    // In auto mode the current bandwidth estimate is written into the quality
                    // preset and saved, so later sessions load it.
                    if (quality.isAutoQualityEnable()) {
                        quality.setBitrate(bandwidthMeter.getBitrateEstimate());
                        QualitySettingHelper.saveDefaultQualityPreset(quality);
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Buffering is tracked only outside preparation; any state other than
                    // BUFFERING ends a reported buffering period, and that end is reported once
                    // because isBuffering is cleared.
                    if (playbackState == Player.STATE_BUFFERING && !isPreparing) {
                        isBuffering = true;
                        bufferingChangedListener.onBufferingChanged(isBuffering);
                    } else if (isBuffering && !isPreparing) {
                        isBuffering = false;
                        bufferingChangedListener.onBufferingChanged(isBuffering);
                    }

                    // First READY after a prepare: onPrepared runs before captions are turned off,
                    // then listeners receive state, buffering flag, duration, quality labels and
                    // caption labels. The state stays PREPARED until start() sets STARTED.
                    if (isPreparing && playbackState == Player.STATE_READY) {
                        isPreparing = false;
                        state = State.PREPARED;
                        callbacks.onPrepared();
                        disableTextSubtitle();

                        stateChangedListener.onStateChanged(state);
                        bufferingChangedListener.onBufferingChanged(isBuffering);
                        durationChangeListener.OnDurationChange(getDuration());
                        availableQualitiesListener.OnAvailableQualities(getAvailableQualityLabels(), quality.isAutoQualityEnable());
                        captionsAvailableListener.OnCaptionsAvailable(getAvailableCaptionLabels());
                    }

                    // After stopping the timer one last time update is sent so the UI shows the
                    // final position.
                    if (playbackState == Player.STATE_ENDED) {
                        // playback end
                        state = State.PLAYBACK_COMPLETED;
                        stateChangedListener.onStateChanged(state);
                        stopTimer();
                        sendTimeInfoToVideoPanel();
                        callbacks.onPlaybackComplete();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // A behind-live-window error re-prepares the stream instead of failing. Any
                    // other error releases the player: listeners see ERROR followed by NULL from
                    // release, getCurrentState then returns NULL, and lastError keeps the details.
                    if (!isBehindLiveWindowException(error)) {
                        stopTimer();
                        state = State.ERROR;
                        stateChangedListener.onStateChanged(state);
                        release();

                        callbacks.onError(error);
                        lastError = new ErrorPlayer(error.type, error.getCause().getMessage(), true);
                        errorListener.OnError(lastError);
                    } else {
                        restartPlayback();
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onSeekProcessed() {
                }

            });
            // The event logger receives player, metadata, audio debug and video debug events.
            exoPlayer.addListener(eventLogger);
            exoPlayer.addMetadataOutput(eventLogger);
            exoPlayer.addAudioDebugListener(eventLogger);
            exoPlayer.addVideoDebugListener(eventLogger);

            // For each ID3 TextInformationFrame, the metadata listener receives the raw frame
            // value while callbacks receive that value converted by fullUtcDateToMills, or the raw
            // value when conversion returns null. Several frames in one Metadata give one
            // notification each.
            exoPlayer.addMetadataOutput(metadata -> {
                for (int position = 0; position < metadata.length(); ++position) {
                    Metadata.Entry entry = metadata.get(position);
                    if (entry instanceof TextInformationFrame) {
                        TextInformationFrame textInformationFrame = (TextInformationFrame) entry;

                        metadataChangeListener.onMetadataChanged(metadata, textInformationFrame.value);
                        String timestamp = TimeUtils.fullUtcDateToMills(textInformationFrame.value);
                        if (timestamp == null) {
                            timestamp = textInformationFrame.value;
                        }
                        callbacks.onMetadataUpdate(metadata, timestamp);
                    }
                }
            });
            // Requires setDisplay to have been called earlier; the view always shows the most
            // recently built player.
            playerView.setPlayer(exoPlayer);
            // A new player never starts playing by itself; start() has to be called after
            // preparation.
            exoPlayer.setPlayWhenReady(false);
        }

        // Runs on every call, including when the player is reused, so each call replaces the
        // source; the extension derived from the video type takes priority over the URL in
        // createMediaSource.
        mediaSource = createMediaSource(userAgent, Uri.parse(sourceInfo.getVideoUrl()),
                StringUtils.convertVideoTypeToExtension(sourceInfo.getVideoType()));

        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one.
        mediaSource.addEventListener(new Handler(), eventLogger);

        // Set before prepare so the READY event that follows is recognized as the end of
        // preparation.
        isPreparing = true;
        state = State.PREPARING;
        stateChangedListener.onStateChanged(state);
        callbacks.onPreparing();

        // With keepPosition, position and state are kept (false, false). Otherwise both are reset,
        // so playback starts from the default position.
        exoPlayer.prepare(mediaSource, !keepPosition, !keepPosition);
    }

    /**
     * Invokes {@link VideoPlayer.OnSkipPreviousListener#OnPrevious()}
     */
    @Override
    public void previous() {
        skipPreviousListener.OnPrevious();
    }

    /**
     * Stops the timer, then stops and releases the player.
     */
    @Override
    public void release() {
        // The timer is stopped even when no player exists. After release the player is null, and
        // the next prepareVideo builds a new player, selector and event logger.
        stopTimer();

        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            state = State.NULL;
            stateChangedListener.onStateChanged(state);
            exoPlayer = null;
        }
    }

    /**
     * Seeks video to any specified position.
     *
     * @param timeStamp new playback position.
     */
    @Override
    public void seekTo(long timeStamp) {
        // The position is in milliseconds within the current window. After seeking, the pause or
        // started callback matching the current state is sent again and time info is pushed at
        // once, so the UI does not wait for the next timer tick.
        if (exoPlayer != null) {
            try {
                exoPlayer.seekTo(timeStamp);
                seekingListener.OnSeeking(true);

                if (state == State.PAUSED) {
                    callbacks.onPause();
                } else {
                    callbacks.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void sendTimeInfoToVideoPanel() {
        // Duration and position are cast from long to int for the callback; nothing is sent when
        // no player exists.
        if (exoPlayer != null) {
            callbacks.updateTimeInfo((int) exoPlayer.getDuration(), (int) exoPlayer.getCurrentPosition());
        }
    }

    @Override
    public void setCaptions(Caption newCaptions) {

    }

    /**
     * Sets the video callbacks listener.
     *
     * @param newCallbacks new video callbacks listener.
     */
    public void setCallbacksListener(PlayerCallbacks newCallbacks) {
        // Unlike the listener setters, null here is accepted and resets to the no-op callbacks.
        if (newCallbacks != null) {
            callbacks = newCallbacks;
        } else {
            callbacks = emptyCallbacks;
        }
    }

    /**
     * Sets {@link PlayerView} for the video
     *
     * @param display {@link PlayerView}
     */
    @Override
    public void setDisplay(PlayerView display) {
        playerView = display;
    }

    /**
     * Registers a listener for available video qualities
     */
    public void setOnAvailableQualitiesListener(OnAvailableQualitiesListener listener) {
        // Null is ignored and the previous listener stays registered; the same applies to every
        // listener setter below.
        if (listener != null) {
            availableQualitiesListener = listener;
        }
    }

    /**
     * Registers a listener for buffering changes
     */
    public void setOnBufferingChangedListener(OnBufferingChangedListener listener) {
        if (listener != null) {
            bufferingChangedListener = listener;
        }
    }

    /**
     * Registers a listener for available captions
     */
    public void setOnCaptionsAvailableListener(OnCaptionsAvailableListener listener) {
        if (listener != null) {
            captionsAvailableListener = listener;
        }
    }

    /**
     * Registers a listener for caption changes
     */
    public void setOnCaptionsChangeListener(OnCaptionsChangeListener listener) {
        if (listener != null) {
            captionsChangeListener = listener;
        }
    }

    /**
     * Registers a listener for changes of video duration
     */
    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        // The listener receives getDuration() once per PREPARED transition, not on later duration
        // changes.
        if (listener != null) {
            durationChangeListener = listener;
        }
    }

    /**
     * Registers a listener which invokes every time when {@link ExoPlaybackException} happens
     */
    public void setOnErrorListener(OnErrorListener listener) {
        if (listener != null) {
            errorListener = listener;
        }
    }

    /**
     * Registers a listener which invokes on metadata update during the video playback.
     */
    @Override
    public void setOnMetadataChangeListener(OnMetadataChangeListener newListener) {
        if (newListener != null) {
            metadataChangeListener = newListener;
        }
    }

    /**
     * Registers a listener which invokes when quality changes
     */
    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
        if (listener != null) {
            qualityChangeListener = listener;
        }
    }

    /**
     * Registers a listener which invokes when seeking starts
     */
    public void setOnSeekingListener(OnSeekingListener listener) {
        // In this class the listener is only called with true, from the two seekTo methods.
        if (listener != null) {
            seekingListener = listener;
        }
    }

    /**
     * Registers listener which invokes every time when the skip next button was pressed.
     *
     * @param listener an callback which is invoked in case if {@link VideoPlayer#next()} was invoked
     */
    @Override
    public void setOnSkipNextListener(OnSkipNextListener listener) {
        if (listener != null) {
            skipNextListener = listener;
        }
    }

    /**
     * Registers listener which invokes every time when the skip previous button was pressed.
     *
     * @param listener an callback which is invoked in case if {@link VideoPlayer#previous()} was invoked
     */
    @Override
    public void setOnSkipPreviousListener(OnSkipPreviousListener listener) {
        if (listener != null) {
            skipPreviousListener = listener;
        }
    }

    /**
     * Registers listener which invokes every time when state of the player is changed
     */
    public void setOnStateChangedListener(OnStateChangedListener newListener) {
        if (newListener != null) {
            stateChangedListener = newListener;
        }
    }

    /**
     * Registers a listener on time update events. Listener will be invoked every second.
     */
    public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
        // Ticks come from timerRunnable, which runs only between startTimer and stopTimer.
        if (listener != null) {
            timeUpdateListener = listener;
        }
    }

    /**
     * Registers listener which invokes every time when volume state of the player is changed
     */
    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        if (listener != null) {
            volumeChangedListener = listener;
        }
    }

    /**
     * Updates video quality
     */
    @Override
    public void setQuality(Quality quality) {
        // The listener hears about the new quality before it is applied. In auto mode
        // clearSelectionOverrides needs the selector, so this needs prepareVideo to have run; in
        // fixed mode nothing changes until tracks are mapped, and onTracksChanged applies it
        // again.
        this.quality = quality;
        qualityChangeListener.OnQualityChange(quality.getQuality(), quality.isAutoQualityEnable());
        updateQualitySelection();
    }

    /**
     * Sets volume state. If volume state is {@code true} then the volume will be set to 1 otherwise
     * it will be set to 0
     *
     * @param volumeEnabled volume state
     */
    @Override
    public void setVolumeEnabled(boolean volumeEnabled) {
        if (exoPlayer != null) {
            // Only 0 or 1 is set, matching what getVolumeState reads back as MUTED or ENABLED.
            float volume = volumeEnabled ? 1 : 0;

            try {
                exoPlayer.setVolume(volume);
                // callbacks receive the muted flag, the inverse of volumeEnabled, while
                // volumeChangedListener receives volumeEnabled itself.
                callbacks.onMute(!volumeEnabled);
                volumeChangedListener.onVolumeChanged(volumeEnabled);
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Starts or resumes video playback; resuming is reported when the previous state was
     * {@link State#PAUSED}. The state becomes {@link State#STARTED}.
     */
    @Override
    public void start() {
        if (exoPlayer != null) {
            try {
                exoPlayer.setPlayWhenReady(true);
                // Must be read before state is overwritten below; only a start from PAUSED counts
                // as a resume, while PREPARED, STOPPED or PLAYBACK_COMPLETED report onStarted.
                boolean isReadyToResume = state == State.PAUSED;

                state = State.STARTED;
                stateChangedListener.onStateChanged(state);
                startTimer();
                if (isReadyToResume) {
                    callbacks.onResume();
                } else {
                    callbacks.onStarted();
                }
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Starts timer for updating playback time.
     */
    @Override
    public void startTimer() {
        // The flag makes repeated calls harmless, since only the first posts timerRunnable.
        if (!isTimerRunning) {
            isTimerRunning = true;
            handler.post(timerRunnable);
        }
    }

    /**
     * Stops ExoPlayer. The Player will not release any used resources
     */
    @Override
    public void stop() {
        // The player object is kept, so the next prepareVideo reuses it unless recreate is set.
        if (exoPlayer != null) {
            try {
                stopTimer();
                exoPlayer.stop();
                state = State.STOPPED;
                stateChangedListener.onStateChanged(state);
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Releases timer for updating playback time.
     */
    @Override
    public void stopTimer() {
        // Removes the pending post, so the loop ends without another tick.
        if (isTimerRunning) {
            isTimerRunning = false;
            handler.removeCallbacks(timerRunnable);
        }
    }

    @NonNull
    private AdaptiveTrackSelection.Factory createTrackSelectionFactory() {
        // These adaptive settings need 10 s of buffer to raise quality, lower it below 25 s of
        // buffer, keep 25 s of buffer after discarding, and use 75% of the estimated bandwidth.
        int minDurationForQualityIncreaseMs = 10000;
        int maxDurationForQualityDecreaseMs = 25000;
        int minDurationToRetainAfterDiscardMs = 25000;
        float bandwidthFraction = 0.75f;
        // For live streams, 75% of the span from the playback position to the live edge must be
        // buffered before quality may increase.
        float bufferedFractionToLiveEdgeForQualityIncrease = 0.75f;
        return new AdaptiveTrackSelection.Factory(minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs,
                minDurationToRetainAfterDiscardMs, bandwidthFraction, bufferedFractionToLiveEdgeForQualityIncrease,
                AdaptiveTrackSelection.DEFAULT_MIN_TIME_BETWEEN_BUFFER_REEVALUATION_MS, Clock.DEFAULT);
    }

    /**
     * Labels keep the order of getAvailableCaptions.
     */
    private List<String> getAvailableCaptionLabels() {
        List<String> captionLabels = new ArrayList<>();
        List<Caption> captions = getAvailableCaptions();

        for (Caption caption : captions) {
            captionLabels.add(caption.getLabel());
        }

        return captionLabels;
    }

    /**
     * Labels keep the order of getAvailableQualities, so an index in one list matches the other.
     */
    private List<String> getAvailableQualityLabels() {
        List<String> qualityLabels = new ArrayList<>();
        List<Quality> qualities = getAvailableQualities();
        for (Quality quality : qualities) {
            qualityLabels.add(quality.getQuality());
        }
        return qualityLabels;
    }

    /**
     * Each run sends time info, passes the current UTC date to the time listener if one is set,
     * and reposts itself 1000 ms later until stopTimer removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            sendTimeInfoToVideoPanel();

            if (timeUpdateListener != null) {
                timeUpdateListener.OnTimeUpdate(TimeUtils.getUTCdatetimeAsDate());
            }

            handler.postDelayed(this, 1000);
        }
    };

    private void clearSelectionOverrides() {
        // Remove all selection overrides so that adaptive selection takes over
        trackSelector.setParameters(trackSelector.buildUponParameters().clearSelectionOverrides());
    }

    /**
     * Chooses from the first video group through selectTrackIndex and does nothing when there is
     * no selector, no mapped track info, or no track that both matches and is marked found.
     */
    private void applyFixedQualityOverride() {
        if (trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray rendererTrackGroups = getTrackGroupsOfType(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
                TrackIndex trackIndex = selectTrackIndex(rendererTrackGroups);

                if (trackIndex != null) {
                    if (trackIndex.isGroupFound() && trackIndex.isTrackFound()) {
                        Loggi.e(TAG, "Switched to=" + trackIndex.getBitrateKbs());
                        DefaultTrackSelector.SelectionOverride selectionOverride =
                                new DefaultTrackSelector.SelectionOverride(trackIndex.getGroupIndex(), trackIndex.getTrackIndex());
                        // Force the selected track for the video track groups
                        trackSelector.setParameters(trackSelector.buildUponParameters()
                                .setSelectionOverride(trackIndex.getGroupIndex(),
                                        rendererTrackGroups, selectionOverride));
                    }
                }
            }
        }
    }

    /**
     * Reuses the stored source and resets position and state, so playback restarts from the
     * default position. isPreparing makes the next READY report PREPARED again and republish
     * qualities and captions. The timer stays stopped until start or startTimer is called.
     */
    private void restartPlayback() {
        stopTimer();
        isPreparing = true;
        state = State.PREPARING;
        stateChangedListener.onStateChanged(state);
        callbacks.onPreparing();
        exoPlayer.seekTo(-1);
        exoPlayer.prepare(mediaSource, true, true);
    }

    /**
     * Auto mode removes overrides so adaptive selection decides; otherwise a single track is
     * forced from the saved bitrate.
     */
    private void updateQualitySelection() {
        if (quality.isAutoQualityEnable()) {
            clearSelectionOverrides();
        } else {
            applyFixedQualityOverride();
        }
    }

    /**
     * -1 keeps library defaults; any other value up to 5000, including 0 and other negatives, gets
     * a 5000 ms maximum; larger values become the maximum. Example: 20000 gives min 4000, max
     * 20000; 4500 gives max 5000.
     */
    private DefaultLoadControl createLoadControl(int maxBufferingMs) {
        String buildLogMessage;
        boolean isDefaultBufferingTime = false;
        boolean isMinimumBufferingTime = false;

        if (maxBufferingMs == -1) {
            isDefaultBufferingTime = true;
        } else if (maxBufferingMs <= 5000) {
            isMinimumBufferingTime = true;
        }

        if (isDefaultBufferingTime) {
            buildLogMessage = "Create DEFAULT load control settings";
            Loggi.w(TAG, buildLogMessage);
            return new DefaultLoadControl();
        } else if (isMinimumBufferingTime) {
            buildLogMessage = "Create MINIMUM buffering time load control settings. Min and max buffering time is 5000 ms";
            Loggi.w(TAG, buildLogMessage);

            // Arguments are minimum buffer, maximum buffer, buffer needed to start playback, and
            // buffer needed to resume after a rebuffer, all in milliseconds.
            return new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(4000, 5000, 1500, 3000)
                    .createDefaultLoadControl();
        } else {
            buildLogMessage = "Create CUSTOM buffering time load control settings. Max buffering time is: " + maxBufferingMs;
            Loggi.w(TAG, buildLogMessage);

            return new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(4000, maxBufferingMs, 1500, 3000)
                    .createDefaultLoadControl();
        }
    }

    /**
     * The division is integer division and Math.ceil returns a double, so height 720 and bitrate
     * 1500000 give 1500000/1024 = 1464 and the label "720p (1464.0 kbs)".
     */
    private String formatQualityLabel(Format format) {
        return format.height + "p (" + Math.ceil(format.bitrate / 1024) + " kbs)";
    }

    /**
     * Returns track groups of a specific type or a new empty {@link TrackGroupArray}.
     *
     * @param mappedTrackInfo information about available tracks.
     * @param trackType       for which a track group array will be built.
     * @return track group array.
     */
    private TrackGroupArray getTrackGroupsOfType(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int trackType) {
        // Takes the groups of the first renderer whose type matches and stops there; with no match
        // an empty array is returned. Needs a non-null player for getRendererType.
        TrackGroupArray trackGroups = new TrackGroupArray();

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int rendererType = exoPlayer.getRendererType(i);
            if (rendererType == trackType) {
                trackGroups = mappedTrackInfo.getTrackGroups(i);
                break;
            }
        }

        return trackGroups;
    }

    /**
     * Seeks video to any specified position.
     *
     * @param playbackPosition the {@link PlaybackPosition} instance containing windowIndex and timestamp
     */
    @Override
    public void seekTo(PlaybackPosition playbackPosition) {
        if (exoPlayer != null) {
            try {
                exoPlayer.seekTo(playbackPosition.getWindowIndex(), playbackPosition.getPositionMs());
                seekingListener.OnSeeking(true);

                if (state == State.PAUSED) {
                    callbacks.onPause();
                } else {
                    callbacks.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception e) {
                Loggi.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Selects a TrackIndex(trackGroup, indexInTrackGroup) from the first track group based on the
     * preset bitrate: the lowest track for low presets, the highest for high presets, otherwise the
     * first track in the 600-1200 Kb range. If there are no available tracks then this method
     * will return null
     *
     * @param trackGroups available track groups {@link TrackGroupArray}
     * @return {@link TrackIndex}
     */
    @Nullable
    private TrackIndex selectTrackIndex(TrackGroupArray trackGroups) {
        // Only the first group is considered; its tracks become TrackIndex entries for group 0 and
        // are sorted ascending by getBitrateKbs. Example with tracks of 400000, 900000 and 2000000
        // bps: preset 500000 picks 400000, preset 1000000 picks 900000, preset 1500000 picks
        // 2000000.
        List<TrackIndex> trackDataList = new ArrayList<>();
        if (trackGroups.length == 0) {
            return null;
        }
        TrackGroup trackGroup = trackGroups.get(0);

        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            trackDataList.add(new TrackIndex(0, i, format.bitrate));
        }

        Collections.sort(trackDataList, (indexA, indexB) -> {
            return indexA.getBitrateKbs() - indexB.getBitrateKbs();
        });

        TrackIndex trackIndex = null;

        // The thresholds are 600 × 1024 = 614400 and 1200 × 1024 = 1228800; the low and high
        // branches return null when the group has no tracks.
        if (quality.getBitrate() <= 614400) {
            if (trackDataList.size() > 0) {
                trackIndex = trackDataList.get(0);
            }
        } else if (quality.getBitrate() > 1228800) {
            if (trackDataList.size() > 0) {
                trackIndex = trackDataList.get(trackDataList.size() - 1);
            }
        } else {
            trackIndex = selectTrackIndexInRange(trackDataList);
        }

        return trackIndex;
    }

    /**
     * Creates and configures {@link DefaultHttpDataSourceFactory}.
     */
    private HttpDataSource.Factory createMeteredHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        // 8000 ms connect and read timeouts; redirects between HTTP and HTTPS are allowed.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, 8000,
                8000, true);
    }

    /**
     * Returns the first sorted track above 614400 and at most 1228800, else the lowest track, else
     * null. Example: tracks 400000 and 1500000 have none in range, so 400000 is returned.
     */
    private TrackIndex selectTrackIndexInRange(List<TrackIndex> trackDataList) {
        for (TrackIndex trackIndex : trackDataList) {
            if (trackIndex.getBitrate() > 614400 && trackIndex.getBitrate() <= 1228800) { //600Kb - 1200Kb
                return trackIndex;
            }
        }
        if (trackDataList.size() > 0) {
            return trackDataList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Renderer slots without a selection are null in the array and are skipped.
     */
    private void logTrackSelections(final TrackSelectionArray trackSelections) {
        for (TrackSelection trackSelection : trackSelections.getAll()) {
            if (trackSelection != null) {
                Loggi.d(TAG, trackSelection.getSelectedFormat().toString());
            }
        }
    }

    /**
     * An unsupported scheme is logged and null is returned, so the player is then built without
     * DRM.
     */
    private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(DrmInfo drmInfo, String userAgent) {
        DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
        String drmLicenseUrl = drmInfo.getDrmLicenseUrl();
        String[] drmKeyRequestProperties = drmInfo.getDrmKeyRequestProperties();

        try {
            drmSessionManager = buildDrmSessionManager(drmInfo.getDrmSchemeUuid(), drmLicenseUrl, drmKeyRequestProperties, userAgent);
        } catch (UnsupportedDrmException e) {
            Loggi.e("UnsupportedDrmException: ", e);
        }
        return drmSessionManager;
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                           String url, String[] keyRequestPropertiesArray, String userAgent)
            throws UnsupportedDrmException {
        // License requests go through an HTTP source that also reports to the shared bandwidth
        // meter.
        HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(url, createHttpDataSourceFactory(userAgent, true));

        // Entries are read as name and value pairs; an odd last entry is ignored. Example:
        // ["A","1","B"] sets only A=1. A null array sets no properties.
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                httpDrmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        // The last argument leaves the optional key request parameters unset.
        DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager =
                new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), httpDrmCallback, null);
        // new Handler() binds DRM events to the calling thread's looper.
        drmSessionManager.addListener(new Handler(), eventLogger);

        return drmSessionManager;
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(String userAgent, boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? bandwidthMeter : null);
    }

    private MediaSource createMediaSource(String userAgent, Uri uri, @Nullable String overrideExtension) {
        // The given extension overrides the URI: "mpd" becomes ".mpd", which infers DASH whatever
        // the URL ends with; empty or null falls back to the URI itself.
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ?
                Util.inferContentType(uri) :
                Util.inferContentType("." + overrideExtension);

        DataSource.Factory dataSourceFactory = createDataSourceFactory(userAgent, bandwidthMeter);

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri);

            case C.TYPE_HLS:
                // HLS playlists are parsed with the custom parser factory instead of the default
                // one.
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParserFactory(new CustomHlsPlaylistParserFactory())
                        .createMediaSource(uri);

            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            // Any other inferred type, such as SmoothStreaming, throws here and prepareVideo
            // fails.
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Only source errors are inspected; their cause chain is followed until a
     * BehindLiveWindowException is found or the chain ends.
     */
    private boolean isBehindLiveWindowException(Exception e) {
        if (!(e instanceof ExoPlaybackException)) {
            return false;
        }

        boolean isBehindLiveWindow = false;
        ExoPlaybackException exoException = (ExoPlaybackException) e;

        if (exoException.type == ExoPlaybackException.TYPE_SOURCE) {
            Throwable cause = exoException.getSourceException();
            while (cause != null) {
                if (cause instanceof BehindLiveWindowException) {
                    isBehindLiveWindow = true;
                    break;
                }
                cause = cause.getCause();
            }
        }

        return isBehindLiveWindow;
    }

    /**
     * DefaultDataSourceFactory serves non-HTTP URIs such as files or assets itself and HTTP URIs
     * through the metered factory, using ValvoroSDK.getInstance() as the context.
     */
    private DataSource.Factory createDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(ValvoroSDK.getInstance(), bandwidthMeter,
                createMeteredHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    /**
     * Does nothing without a player; the mode is not stored, so a player built later starts with
     * its default repeat mode.
     */
    void setRepeatMode(@Player.RepeatMode int repeatMode) {
        if (exoPlayer != null) {
            exoPlayer.setRepeatMode(repeatMode);
        }
    }

    public interface OnAvailableQualitiesListener {
        /**
         * Receives the quality labels, in getAvailableQualities order, on every PREPARED
         * transition together with the auto flag.
         */
        void OnAvailableQualities(List<String> qualities, boolean isAutoQualityEnabled);
    }

    public interface OnBufferingChangedListener {
        /**
         * Receives true when buffering begins and false when it ends, outside preparation; it also
         * gets the current flag on each PREPARED transition.
         */
        void onBufferingChanged(boolean isBuffering);
    }

    public interface OnCaptionsAvailableListener {
        /**
         * Receives caption labels built from Format.toLogString on every PREPARED transition.
         */
        void OnCaptionsAvailable(List<String> captions);
    }

    public interface OnCaptionsChangeListener {
        /**
         * Called by enableTextSubtitle and disableTextSubtitle once for each text renderer they
         * change.
         */
        void OnCaptionsChange(boolean captionsEnabled);
    }

    public interface OnDurationChangeListener {
        void OnDurationChange(Long duration);
    }

    public interface OnErrorListener {
        /**
         * Receives the same ErrorPlayer that getLastError returns afterwards.
         */
        void OnError(ErrorPlayer errorPlayer);
    }

    /**
     * Callback interface for receiving metadata updates.
     */
    public interface OnMetadataChangeListener {
        /**
         * Called with null metadata and a formatted date for DASH timeline changes, and with the
         * ID3 metadata and raw frame value for HLS text frames.
         */
        void onMetadataChanged(@Nullable Metadata metadata, String timestamp);
    }

    public interface OnQualityChangeListener {
        /**
         * Receives the label and auto flag from setQuality before the new selection is applied.
         */
        void OnQualityChange(String quality, boolean isAutoQuality);
    }

    public interface OnSeekingListener {
        void OnSeeking(boolean seeking);
    }

    public interface OnSkipNextListener {
        void OnNext();
    }

    public interface OnSkipPreviousListener {
        void OnPrevious();
    }

    public interface OnStateChangedListener {
        void onStateChanged(State newState);
    }

    public interface OnTimeUpdateListener {
        /**
         * Receives the current UTC date on each one-second timer tick.
         */
        void OnTimeUpdate(Date date);
    }

    public interface OnVolumeChangedListener {
        /**
         * Receives the value passed to setVolumeEnabled after the volume has been set.
         */
        void onVolumeChanged(boolean isVolumeEnabled);
    }

    /**
     * The class contains internal error codes
     */
    public enum ErrorCode {
        ADVERT, MAIN_VIDEO, NETWORK, LIVE_STREAM, REMOTE_CONFIG
    }

    /**
     * The class contains internal video player states
     */
    public enum State {
        /**
         * No player exists or it was released; also the first state reported for each newly built
         * player.
         */
        NULL,
        /**
         * Set by prepareVideo and restartPlayback until the first READY event.
         */
        PREPARING,
        /**
         * Reached on the first READY after a prepare; playback does not run until start().
         */
        PREPARED,
        /**
         * Set by start(), whether it starts or resumes playback.
         */
        STARTED,
        PAUSED,
        /**
         * Set by stop(); the player is kept and can be prepared again.
         */
        STOPPED,
        /**
         * Set when ExoPlayer reports STATE_ENDED.
         */
        PLAYBACK_COMPLETED,
        /**
         * Reported just before release() moves the state to NULL.
         */
        ERROR,
        ADVERT,
        RESTRICTION
    }

}
