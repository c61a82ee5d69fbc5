package ru.welsavia.channelone.tv1player.player;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.ui.PlayerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;
import ru.welsavia.channelone.tv1player.entities.AdSlot;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType;
import ru.welsavia.channelone.tv1player.util.AdSlotQueueKeeper;
import ru.welsavia.channelone.tv1player.util.LogHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * Abstract base for the player: subclasses implement the eight abstract methods that create, show
 * and release pre-, mid-, pause- and post-roll slots, and set mIsAdPlaying while an ad runs so
 * that getState reports ADVERT.
 */
public abstract class ValvoroTVPlayer implements ValvoroTvPlayerApi, RestrictionsListener, BackgroundAwarePlayer {

    private static final String logTag = "ValvoroTVPlayer";

    /**
     * Single player instance built from the user agent in the constructor; the main-content
     * presenter and the restriction presenter both drive it.
     */
    protected final VideoPlayer mVideoPlayer;
    protected final String mUserAgent;
    protected final AdVideoPanel mAdVideoPanel;
    protected final VideoPanel mVideoPanel;
    /**
     * Never assigned in this class; stop() stops it only when it is non-null.
     */
    protected AdVideoPanelPresenter adVideoPanelPresenter;
    /**
     * Set by start(); most getters and callbacks dereference it, so they require start() to have
     * run first.
     */
    protected PlayerDataSource playerDataSource;

    /**
     * Replaced by every showMainVideo or showRestrictionVideo call, so stop() stops only the most
     * recently created presenter.
     */
    private VideoPanelPresenter videoPanelPresenter;

    protected CompletionCallbacks completionCallbacksListener;

    protected Item currentItem;

    private PlayerView playerView;
    protected boolean mAdPostRollErrorLoading = false;
    /**
     * Set to true in the main presenter's onCompletion just before tryShowPostRollSlot runs, so
     * the post-roll logic can already see it.
     */
    protected boolean mMainVideoPlaybackCompleted = false;

    protected long mMidRollPlayedTime;
    /**
     * Reset to -1 by initDefaultValues at each start().
     */
    protected double midRollInsertDuration;
    protected long mPauseRollPlayedTime;
    /**
     * When true, getState reports ADVERT before it checks the restriction flag or the player
     * state.
     */
    protected boolean mIsAdPlaying = false;

    @Nullable
    private RestrictionResolverApi restrictionResolver;
    private ValvoroStatiscticCallbacks statisticCallbacks;
    private HeartbeatTracker heartbeatTracker;
    /**
     * Wall-clock milliseconds recorded by markWatchStart in start(); getSummaryWatchTime measures
     * from here.
     */
    private long watchStartTime;
    /**
     * Stream time in seconds at which the last injected ad ends; -1 after start() lets the first
     * injection pass the check in tryInjectAd for any non-negative time.
     */
    private double lastInjectionEndTimestamp;
    private Runnable adScheduleRefresher;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the player; the ad refresh runnable runs on that thread.
     */
    private Handler handler;
    /**
     * Last error from the main presenter, reported later by trackMainContentError.
     */
    private Exception playbackError;

    private boolean isRestricted = false;
    private boolean firstPlayOrAdTracked = false;
    protected volatile boolean isPlayerHidden = false;
    /**
     * True when the replacement URL is empty or the replacement stream failed; passed to the
     * blackout callbacks and decides whether startMainVideo re-enables the hidden stream player.
     */
    private boolean blackoutWithoutReplacement = false;
    /**
     * Incremented once per updateTime callback from the main presenter, so its unit follows how
     * often the presenter reports time.
     */
    private int timeFromStartWatching = 0;
    /**
     * Starts as an empty lambda so setItem can notify without a null check;
     * setOnItemChangeListener never puts null back.
     */
    private OnItemChangeListener itemChangeListener = item -> {
    };
    /**
     * Wall-clock time of the last main-content pause; 0 means no pause is pending for the
     * pause-roll check.
     */
    private long pauseTimestamp = 0;
    /**
     * Time of the last counted buffering event, used to count at most one per 15 seconds.
     */
    private long lastBufferingIncrementTime = 0;
    /**
     * Time of the last counted playback error, used to count at most one per 15 seconds.
     */
    private long lastErrorIncrementTime = 0;
    /**
     * Stays null until the first addCdnForSource, which start() calls, so the CDN methods need
     * start() first.
     */
    private List<Cdn> cdnList;
    private ValvoroPlayerMetaInfo.UrlType urlType;
    /**
     * Volatile because refreshAdInjections replaces it from a background thread while metadata
     * callbacks read it.
     */
    private volatile List<AdInjection> adInjections;

    /**
     * Stores the callbacks before initHeartbeatTracker uses them, and installs the internal
     * buffering listener last, once the player and panel exist.
     */
    ValvoroTVPlayer(@NonNull AdVideoPanel adVideoPanel,
                    @NonNull VideoPanel videoPanel,
                    @NonNull ValvoroPlayerMetaInfo.UrlType urlType,
                    @NonNull String userAgent,
                    @NonNull PlayerView playerView,
                    @Nullable ValvoroStatiscticCallbacks statisticCallbacks) {
        this.urlType = urlType;
        mAdVideoPanel = adVideoPanel;
        mVideoPanel = videoPanel;
        mUserAgent = userAgent;
        mVideoPlayer = new VideoPlayer(mUserAgent);
        handler = new Handler();
        this.playerView = playerView;
        setStatisticCallbacks(statisticCallbacks);
        initHeartbeatTracker(statisticCallbacks);
        setInternalOnBufferingChangedListener();
    }

    /**
     * Used when no replacement stream can play: it hides and mutes the stream, reports the
     * blackout with the current blackoutWithoutReplacement flag, releases the player and moves the
     * tracker timer to blackout.
     */
    private void showRestrictionFallback() {
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message");
        disableStreamPlayer();
        completionCallbacksListener.onBlackoutStart(blackoutWithoutReplacement);
        mVideoPlayer.release();
        trackBlackoutStarted();
    }

    /**
     * The helpers below null-check the tracker or callbacks so that playback works without
     * statistics.
     */
    private void startTrackerHeartbeat() {
        if(heartbeatTracker != null) {
            heartbeatTracker.startHeartbeat();
        }
    }

    private void startObservingRestrictions() {
        if (restrictionResolver != null) {
            restrictionResolver.startObserveRestrictions();
        }
    }

    private void stopAllHeartbeats() {
        if(heartbeatTracker != null) {
            heartbeatTracker.stopHeartbeatTns();
            heartbeatTracker.stopHeartbeat();
        }
    }

    private void stopObservingRestrictions() {
        if (restrictionResolver != null) {
            restrictionResolver.stopObserveRestrictions();
        }
    }

    private void trackStreamFail() {
        if (statisticCallbacks != null) {
            statisticCallbacks.streamFail();
        }
    }

    private void trackBlackoutStart() {
        if (statisticCallbacks != null) {
            statisticCallbacks.blackoutStart();
        }
    }

    private void trackPlayerInitComplete() {
        if (statisticCallbacks != null) {
            statisticCallbacks.playerInitComplete();
        }
    }

    private void trackMainContentPauseEnd() {
        if (statisticCallbacks != null) {
            statisticCallbacks.mainContentPauseEnd();
        }
    }

    /**
     * Stores the bitrate of the selected quality, not a measured throughput, on the active CDN
     * entry; it does nothing when no entry is active.
     */
    private void updateCurrentCdnBandwidth() {
        Cdn currentCdn = getCurrentCdn();
        if (currentCdn != null) {
            currentCdn.setBandwidth(getCurrentBandwidth());
        }
    }

    /**
     * Resets the counter on every CDN entry, not only the active one.
     */
    @Override
    public void clearBuffering() {
        for(Cdn cdn : cdnList) {
            cdn.clearBuffering();
        }
    }

    @Override
    public void clearCdnErrors() {
        for(Cdn cdn : cdnList) {
            cdn.clearError();
        }

    }

    @Override
    public void clearCdnSwitches() {
        for(Cdn cdn : cdnList) {
            cdn.clearSwitcher();
        }

    }

    /**
     * The volume state marks whether the stream is shown: this acts only when ENABLED, so a
     * repeated call does nothing, and enableStreamPlayer reverses it only from MUTED.
     */
    protected void disableStreamPlayer() {
        if (mVideoPlayer != null && mVideoPlayer.getVolumeState() == VolumeState.ENABLED) {
            playerView.getVideoSurfaceView().setVisibility(View.INVISIBLE);
            mVideoPanel.disable();
            mVideoPlayer.setVolumeEnabled(false);
        }
    }

    protected void enableStreamPlayer() {
        if (mVideoPlayer != null && mVideoPlayer.getVolumeState() == VolumeState.MUTED) {
            playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
            mVideoPanel.enable();
            mVideoPlayer.setVolumeEnabled(true);
        }
    }

    @Override
    public long getBitrate() {
        return mVideoPlayer.getQuality().getBitrate();
    }

    @NonNull
    @Override
    public List<Cdn> getCdnList() {
        // Refreshes the active entry's bandwidth first, then returns the field itself rather than
        // a copy.
        updateCurrentCdnBandwidth();
        return cdnList;
    }

    @Override
    public long getCurrentBandwidth() {
        // Returns the selected quality's bitrate, the same value as getBitrate.
        return mVideoPlayer.getQuality().getBitrate();
    }

    @Nullable
    @Override
    public Cdn getCurrentCdn() {
        // Returns the first active entry; since addCdnForSource deactivates every older entry,
        // that is the most recently added one.
        for(Cdn cdn : cdnList) {
            if (cdn.isActive()) {
                return cdn;
            }
        }

        return null;
    }

    @Override
    public long getCurrentPlaybackPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public Date getCurrentTime() {
        return TimeUtils.getUTCdatetimeAsDate();
    }

    @Override
    public int getCurrentWindowIndex() {
        return mVideoPlayer.getCurrentWindowIndex();
    }

    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public Item getItem() {
        return currentItem;
    }

    @Override
    public ValvoroPlayerMetaInfo getMetaInfo() {
        // Builds a fresh object on each call, with link and poster always set to empty strings.
        ValvoroPlayerMetaInfo metaInfo = new ValvoroPlayerMetaInfo();
        metaInfo.setUrlType(urlType);
        metaInfo.setTitle(playerDataSource.getTitle());
        metaInfo.setDuration(mVideoPlayer.getDuration());
        metaInfo.setLink("");
        metaInfo.setPoster("");
        return metaInfo;
    }

    @Override
    public VideoPlayer.State getPlayerState() {
        return getState();
    }

    @Override
    public String getPlayingVideoFormat() {
        Cdn currentCdn = getCurrentCdn();
        if(currentCdn != null) {
            return currentCdn.getVideoType();
        }

        // Falls back to "hls" when no CDN entry is active.
        return "hls";
    }

    @Override
    public Quality getQuality() {
        return mVideoPlayer.getQuality();
    }

    @Override
    public boolean getSeekState() {
        // Seeking is allowed for every URL type except LIVE and CHANNEL; for example, a CHANNEL
        // source returns false.
        return !urlType.equals(ValvoroPlayerMetaInfo.UrlType.LIVE) && !urlType.equals(ValvoroPlayerMetaInfo.UrlType.CHANNEL);
    }

    @Override
    public VideoPlayer.State getState() {
        // The order sets precedence: an ad shown during a restriction reports ADVERT, and a
        // restriction reports RESTRICTION whatever the underlying player state is.
        if (mIsAdPlaying) {
            return VideoPlayer.State.ADVERT;
        }

        if (isRestricted) {
            return VideoPlayer.State.RESTRICTION;
        }

        return mVideoPlayer.getCurrentState();
    }

    @Override
    public String getStreamUrl() {
        return playerDataSource.getSourceInfo().getVideoUrl();
    }

    @Override
    public int getSummaryWatchTime() {
        // Integer division truncates to whole seconds: 90,500 ms after start gives 90.
        return (int) ((System.currentTimeMillis() - watchStartTime) / 1000);
    }

    @Override
    public int getTimeFromStartWatching() {
        return timeFromStartWatching;
    }

    @Override
    public String getTitle() {
        return playerDataSource.getTitle();
    }

    @Override
    public int getVideoId() {
        return playerDataSource.getVideoId();
    }

    @Override
    public String getVideoType() {
        // Always reports LIVE, whatever urlType was passed to the constructor.
        return ValvoroPlayerMetaInfo.UrlType.LIVE.toString();
    }

    @Override
    public VolumeState getVolumeState() {
        return mVideoPlayer.getVolumeState();
    }

    @Override
    public boolean getFullScreenState() {
        // Always reports full screen.
        return true;
    }

    @Override
    public void hidePlayer() {
        // Main-content end is checked before pause() so that getState still shows the playing
        // state; tracking is stopped before the player is paused.
        stopAllHeartbeats();
        ifNeedTrackMainContentEnd();
        stopObservingRestrictions();
        setTrackerOnBackground();
        pause();
    }

    protected void ifNeedTrackMainContentEnd() {
        // Restriction playback counts as main content; during an ad getState returns ADVERT, so
        // nothing is reported then.
        boolean isMainContentState = getState() == VideoPlayer.State.STARTED || getState() == VideoPlayer.State.RESTRICTION;

        if (statisticCallbacks != null && isMainContentState) {
            stopHeartbeat();
            statisticCallbacks.mainContentEnd();
        }
    }

    /**
     * Called from start() so every playback begins with the -1 markers.
     */
    protected void initDefaultValues() {
        midRollInsertDuration = -1;
        lastInjectionEndTimestamp = -1;
    }

    /**
     * Pauses the player if {@link VideoPlayer} is currently in playing state.
     * Otherwise does nothing.
     */
    @Override
    public void pause() {
        // The preparing states count as playing, so a pause during preparation still stops the
        // player and notifies the listener.
        boolean isPlaying = mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARING
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARED;

        if (isPlaying) {
            mVideoPlayer.pause();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPauseClick();
            }
        }
    }

    @Override
    public void resume() {
        // Only an ad or a paused player is restarted; in any other state only the main heartbeat
        // is started, and the TNS heartbeat is started in every case.
        if(getState() == VideoPlayer.State.ADVERT || getState() == VideoPlayer.State.PAUSED) {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        } else {
            startTrackerHeartbeat();
        }

        startHeartbeatTns();
    }

    @Override
    public void resumeFromBackground() {
        // A paused main stream is neither ADVERT nor RESTRICTION, so it first takes the else
        // branch and starts only the TNS heartbeat, then reaches the PAUSED check below.
        if(getState() == VideoPlayer.State.ADVERT) {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        } else if(getState() == VideoPlayer.State.RESTRICTION) {
            startHeartbeats();
            mVideoPlayer.start();
        } else {
            startHeartbeatTns();
        }

        // getState is read again here; with auto-playback the stream restarts with tracking and
        // heartbeats, and without it the tracker is only told the player is paused.
        if(getState() == VideoPlayer.State.PAUSED) {
            if (playerDataSource.isAutoPlaybackAfterResume()) {
                mVideoPlayer.start();
                setTrackerToMainContentState();
                startHeartbeats();
                if (completionCallbacksListener != null) {
                    completionCallbacksListener.onPlayClick();
                }
            } else {
                trackPaused();
            }
        }

        // Restriction observing and the tracker's resume step run on every path, undoing
        // hidePlayer.
        startObservingRestrictions();
        setTrackerOnResume();
    }

    @Override
    public void seekTo(long position) {
        mVideoPlayer.seekTo(position);
    }

    public void setCallbacksListener(PlayerCallbacks callbacksListener) {
        mVideoPlayer.setCallbacksListener(callbacksListener);

    }

    @Override
    public void setDisplay(PlayerView playerView) {
        mVideoPlayer.setDisplay(playerView);
    }

    @Override
    public void setHiddenState(boolean isPlayerHidden) {
        this.isPlayerHidden = isPlayerHidden;
    }

    @Override
    public void setInternalOnBufferingChangedListener() {
        // Counts buffering on the active CDN at most once per 15 s, while the tracker and loading
        // indicator follow every change; with the stamp starting at 0, events at 0 s, 10 s and 20
        // s count at 0 s and 20 s.
        mVideoPlayer.setOnBufferingChangedListener(isBuffering -> {
            Cdn currentCdn = getCurrentCdn();
            if (currentCdn != null && isBuffering && (System.currentTimeMillis() - lastBufferingIncrementTime) > 15000L) {
                lastBufferingIncrementTime = System.currentTimeMillis();
                currentCdn.incrementBuffering();
            }

            trackBuffering(isBuffering);
            if (isBuffering) {
                mVideoPanel.showLoading();
            } else {
                mVideoPanel.hideLoading();
            }
        });
    }

    @Override
    public void setItem(Item item) {
        currentItem = item;
        itemChangeListener.OnItemChange(item);
        startItemPlayback();
    }

    public void setOnAvailableQualitiesListener(VideoPlayer.OnAvailableQualitiesListener onAvailableQualitiesListener) {
        mVideoPlayer.setOnAvailableQualitiesListener(onAvailableQualitiesListener);
    }

    public void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener) {
        mVideoPlayer.setOnBufferingChangedListener(onBufferingChangedListener);
    }

    public void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener onCaptionsAvailableListener) {
        mVideoPlayer.setOnCaptionsAvailableListener(onCaptionsAvailableListener);
    }

    public void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener onCaptionsChangeListener) {
        mVideoPlayer.setOnCaptionsChangeListener(onCaptionsChangeListener);
    }

    public void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener) {
        mVideoPlayer.setOnDurationChangeListener(onDurationChangeListener);
    }

    public void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener) {
        mVideoPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setOnFullScreenChangeListener(OnFullScreenChangeListener listener) {
    }

    @Override
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        // A null listener is ignored and the previous one kept.
        if (listener != null) {
            itemChangeListener = listener;
        }
    }

    @Override
    public void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener) {
        mVideoPlayer.setOnMetadataChangeListener(onMetadataChangeListener);
    }

    public void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener onQualityChangeListener) {
        mVideoPlayer.setOnQualityChangeListener(onQualityChangeListener);
    }

    public void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener) {
        mVideoPlayer.setOnSeekingListener(onSeekingListener);
    }

    @Override
    public void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener listener) {
    }

    @Override
    public void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNextListener) {
        mVideoPlayer.setOnSkipNextListener(onSkipNextListener);
    }

    @Override
    public void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPreviousListener) {
        mVideoPlayer.setOnSkipPreviousListener(onSkipPreviousListener);
    }

    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener) {
        mVideoPlayer.setOnStateChangedListener(onStateChangedListener);
    }

    public void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener) {
        mVideoPlayer.setOnTimeUpdateListener(onTimeUpdateListener);
    }

    @Override
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
    }

    public void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener onVolumeChangedListener) {
        mVideoPlayer.setOnVolumeChangedListener(onVolumeChangedListener);
    }

    @Override
    public void setQuality(Quality quality) {
        mVideoPlayer.setQuality(quality);
    }

    @Override
    public void setToolbarListener(ValvoroPlayerToolbarListener listener) {
        mVideoPanel.setToolbarControl(listener);
        mAdVideoPanel.setToolbarControl(listener);
    }

    protected void setTrackerOnBackground() {
        // Each tracker-state helper acts only when the callbacks are a ValvoroStatisticTracker;
        // other implementations get no timer state changes.
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onGoToBackground();
        }
    }

    protected void setTrackerOnResume() {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onResume();
        }
    }

    protected void setTrackerToAdState() {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onAdStarted();
        }
    }

    protected void setTrackerToMainContentState() {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onMainContentStarted();
        }
    }

    protected void setTrackerToPreparingState() {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onPreparing();
        }
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        mVideoPlayer.setVolumeEnabled(enabled);
    }

    /**
     * Hides the ad panel and starts a new presenter with the data source's position, DRM info and
     * cache setting; isAfterAd is passed through, and it is true when called from startMainVideo.
     */
    @Override
    public void showMainVideo(boolean autoPlay, boolean isAfterAd) {
        Loggi.d(logTag, "show main video");

        // Dereferenced without a null check, so completion callbacks must have been supplied
        // through start().
        completionCallbacksListener.onStartMainVideo();
        mAdVideoPanel.gone();
        videoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
        videoPanelPresenter.start(
                ValvoroSDK.getInstance(),
                playerDataSource.getSourceInfo(),
                playerDataSource.getVideoPlaybackPosition(),
                autoPlay,
                new VideoPanelPresenter.Callbacks() {
                    @Override
                    public void onCompletion() {
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onMainVideoPlaybackCompleted();
                        ValvoroTVPlayer.this.mMainVideoPlaybackCompleted = true;
                        ValvoroTVPlayer.this.tryShowPostRollSlot();
                    }

                    @Override
                    public void onError(Exception error) {
                        // The error is stored for trackMainContentError, and main-content end is
                        // reported only when the state is no longer STARTED.
                        trackStreamFail();
                        playbackError = error;
                        completionCallbacksListener.onMainVideoPlaybackError();
                        if (getState() != VideoPlayer.State.STARTED) {
                            ifNeedTrackMainContentEnd();
                        }

                        Cdn cdn = getCurrentCdn();
                        // Counts at most one error per 15 seconds against the active CDN, like the
                        // buffering counter.
                        if (cdn != null && (System.currentTimeMillis() - lastErrorIncrementTime) > 15000L) {
                            lastErrorIncrementTime = System.currentTimeMillis();
                            cdn.incrementError();
                        }
                    }

                    @Override
                    public void onMetadataUpdate(Metadata metadata, String timestamp) {
                        completionCallbacksListener.onMetadataUpdate(metadata, timestamp);
                    }

                    @Override
                    public void onMute(boolean newState) {
                        completionCallbacksListener.onMute(newState);
                    }

                    @Override
                    public void onNextClick() {
                        completionCallbacksListener.onNextClick();
                    }

                    @Override
                    public void onPauseClick() {
                        // Restarts the TNS heartbeat, ends main-content tracking and records the
                        // pause time that onPlayClick compares against the pause-roll delay.
                        heartbeatTracker.restartHeartbeatTns();
                        ifNeedTrackMainContentEnd();
                        trackPaused();
                        pauseTimestamp = System.currentTimeMillis();

                        if (completionCallbacksListener != null) {
                            completionCallbacksListener.onPauseClick();
                        }
                    }

                    @Override
                    public void onPlayClick() {
                        completionCallbacksListener.onPlayClick();
                        // Play restarts the TNS heartbeat and moves the tracker to preparing
                        // before deciding what to show.
                        heartbeatTracker.restartHeartbeatTns();

                        trackMainContentPauseEnd();
                        setTrackerToPreparingState();
                        // The delay is compared with a millisecond difference; for example, with a
                        // 30,000 delay, URLs present and a 45 s pause, the pause-roll is tried and
                        // pauseTimestamp reset so it fires once per pause.
                        if (playerDataSource.getPauseRollDelay() != 0 &&
                                playerDataSource.getPauseRollUrls() != null &&
                                !playerDataSource.getPauseRollUrls().isEmpty() &&
                                pauseTimestamp > 0 &&
                                (System.currentTimeMillis() - pauseTimestamp) > playerDataSource.getPauseRollDelay()) {
                            pauseTimestamp = 0;
                            tryShowPauseRollSlot();
                        } else {
                            // Otherwise a new main presenter is started with autoplay on, rather
                            // than the existing one being resumed.
                            showMainVideo(true, false);
                        }
                    }

                    @Override
                    public void onPreviousClick() {
                        completionCallbacksListener.onPreviousClick();

                    }

                    @Override
                    public void onQualityClick() {
                        completionCallbacksListener.onQualityClick();
                    }

                    @Override
                    public void onSeek(int position) {
                        completionCallbacksListener.onSeek(position);
                    }

                    @Override
                    public void updateMuteState(boolean newState) {
                        Loggi.d(logTag, "mute in video=" + newState);
                    }

                    @Override
                    public void onStart() {
                        // If the player is hidden, playback is paused at once and no heartbeats
                        // start; the first-play event and CDN bandwidth update happen either way.
                        setTrackerToMainContentState();

                        if (!isPlayerHidden) {
                            startHeartbeats();
                            setTrackerToMainContentState();

                        } else {
                            mVideoPlayer.pause();
                        }

                        trackFirstPlayOrAdIfNeed();
                        updateCurrentCdnBandwidth();
                    }

                    @Override
                    public void onStopClick() {
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onStopClick();
                    }

                    @Override
                    public void updateBufferingInfo(int bufferPosition) {
                    }

                    @Override
                    public void updateTime(int timeSecond, int durationSecond) {
                        // Counts presenter time updates for getTimeFromStartWatching.
                        timeFromStartWatching++;
                    }

                    @Override
                    public void updateSkipTime(int timeSecond, int durationSecond) {
                    }

                    @Override
                    public void showQualityControl(List<Quality> qualities) {
                        completionCallbacksListener.showQualityControl(qualities);
                    }
                }, playerDataSource.getDrmInfo(), isAfterAd, playerDataSource.getCacheTimeStream());
    }

    /**
     * Starts playback <br>
     *
     * @param playerDataSource          [PlayerDataSource]
     * @param completionCallbacksListener [CompletionCallbacks]
     */
    @Override
    public void start(PlayerDataSource playerDataSource, CompletionCallbacks completionCallbacksListener, boolean isPlayerHidden) {
        this.playerDataSource = playerDataSource;
        this.completionCallbacksListener = completionCallbacksListener;
        this.isPlayerHidden = isPlayerHidden;
        trackPlayerInitComplete();
        setTrackerToPreparingState();
        initDefaultValues();
        addCdnForSource(playerDataSource.getSourceInfo());
        markWatchStart();
        // Builds the current item from the data source, with an empty link.
        createCurrentItem("");

        if(this.playerDataSource.isUsingAdInjections()) {
            // Starts with an empty list so tryInjectAd has a non-null list before the first
            // background fetch finishes.
            adInjections = new ArrayList<>(0);
            scheduleAdRefresh();
        }
        initRestrictionResolver();

        // The subclass's result chooses between the pre-roll path and playing the main video
        // directly.
        boolean isPreRollSlotCreated = initOutOfStreamAdManagers(
                this.playerDataSource.getPreRollUrls(), this.playerDataSource.getPostRollUrls());

        initPauseAdManagers(this.playerDataSource.getPauseRollUrls());

        initMidAdManagers(this.playerDataSource.getMidRollUrls());

        setupMetadataTracking();

        if (isPreRollSlotCreated) {
            tryShowPreRollSlot(playerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    protected void startHeartbeatTns() {
        if (heartbeatTracker != null) {
            heartbeatTracker.startHeartbeatTns();
        }
    }

    /**
     * Starts both the TNS heartbeat and the main heartbeat, unlike startHeartbeatTns, which starts
     * only the first.
     */
    protected void startHeartbeats() {
        if (heartbeatTracker != null) {
            heartbeatTracker.startHeartbeatTns();
            heartbeatTracker.startHeartbeat();
        }
    }

    @Override
    public void startMainVideo() {
        isRestricted = false;
        setBlackoutStreamType(StreamType.MAIN_VIDEO);
        Loggi.d("Try to stop restriction");
        completionCallbacksListener.onBlackoutFinish(blackoutWithoutReplacement);

        // The stream player was hidden and muted only on the fallback path, so it is re-enabled
        // only then.
        if (blackoutWithoutReplacement) {
            enableStreamPlayer();
        }

        // Passes isAfterAd as true on the return from a blackout.
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), true);
    }

    @Override
    public void startRestriction() {
        // The flag is set before the replacement starts so getState already reports RESTRICTION to
        // the callbacks it triggers.
        isRestricted = true;
        Loggi.d("Try to start restriction");
        setBlackoutStreamType(StreamType.BLACKOUT);
        trackBlackoutStart();
        showRestrictionVideo();
    }

    /**
     * Stops playback and calls all release() methods for resources.
     */
    @Override
    public void stop() {
        // Removing the runnable stops further schedule refreshes; a background fetch already
        // running can still assign adInjections.
        handler.removeCallbacks(adScheduleRefresher);
        clearTrackerTimer();

        if (restrictionResolver != null) {
            restrictionResolver.stopObserveRestrictions();
        }

        // The display is detached before the player is released.
        mVideoPlayer.setDisplay(null);
        mVideoPlayer.release();

        if (adVideoPanelPresenter != null) {
            adVideoPanelPresenter.stop();
        }
        if (videoPanelPresenter != null) {
            videoPanelPresenter.stop();
        }

        releaseAdManagers();

        // heartbeatTracker is always created in the constructor, so no null check is needed here.
        heartbeatTracker.stopHeartbeats();
        isRestricted = false;
    }

    protected abstract void releaseAdManagers();

    protected abstract void initMidAdManagers(List<String> midRollUrls);

    protected abstract void initPauseAdManagers(List<String> pauseRollUrls);

    /**
     * Returns whether a pre-roll slot was created; start() and startItemPlayback use it to choose
     * tryShowPreRollSlot over showMainVideo.
     */
    protected abstract boolean initOutOfStreamAdManagers(List<String> preRollUrls, List<String> postRollUrls);

    protected void stopHeartbeat() {
        if (heartbeatTracker != null) {
            heartbeatTracker.stopHeartbeat();
        }
    }

    protected void stopHeartbeatTns() {
        if (heartbeatTracker != null) {
            heartbeatTracker.stopHeartbeatTns();
        }
    }

    /**
     * The track helpers below forward ad events with their AdType to the statistics callbacks when
     * those are present.
     */
    protected void trackAdSlotComplete(AdType adType) {
        if (statisticCallbacks != null) {
            statisticCallbacks.adSlotEnd(adType);
        }
    }

    protected void trackAdvertClick(AdType adType) {
        if (statisticCallbacks != null) {
            statisticCallbacks.advertClick(adType);
        }
    }

    protected void trackCreativeEnd(AdType adType) {
        if (statisticCallbacks != null) {
            statisticCallbacks.creativeEnd(adType);
        }
    }

    /**
     * Ad errors are logged even when no statistics callbacks are set.
     */
    protected void trackCreativeError(AdType adType, Throwable e) {
        Loggi.e("ADVERT_ERROR: ", e);

        if (statisticCallbacks != null) {
            statisticCallbacks.creativeError(adType, e);
        }
    }

    protected void trackCreativeRequest(AdType adType) {
        if (statisticCallbacks != null) {
            statisticCallbacks.creativeRequest(adType);
        }
    }

    protected void trackCreativeSkip(AdType adType) {
        if (statisticCallbacks != null) {
            statisticCallbacks.creativeSkip(adType);
        }
    }

    protected void trackCreativeStart(AdType adType) {
        if (statisticCallbacks != null) {
            statisticCallbacks.creativeStart(adType);
        }
    }

    protected void trackFirstPlayOrAdIfNeed() {
        // The flag makes the first-play-or-ad event fire at most once per player instance.
        if (statisticCallbacks != null && !firstPlayOrAdTracked) {
            firstPlayOrAdTracked = true;
            statisticCallbacks.firstPlayOrAd();
        }
    }

    /**
     * Only the pre-roll, post-roll and pause-roll managers are rebuilt for a new item; the cleared
     * position makes the item start from its beginning.
     */
    private void startItemPlayback() {
        addCdnForSource(currentItem.getMediaData());
        playerDataSource.setSourceInfo(currentItem.getMediaData());
        playerDataSource.getVideoPlaybackPosition().clearPosition();

        boolean isPreRollSlotCreated = initOutOfStreamAdManagers(
                currentItem.getPrerollURL(), currentItem.getPostrollURL());

        initPauseAdManagers(currentItem.getPauseRollURL());

        // The video id is switched after the ad managers are initialised and before playback is
        // chosen.
        playerDataSource.setVideoId(currentItem.getId());

        if (isPreRollSlotCreated) {
            tryShowPreRollSlot(playerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    private void refreshAdInjections() {
        // Each call starts a new thread; if no repository is configured the current list is kept.
        new Thread(() -> {
            if(playerDataSource.getAdvertInjectionsRepository() != null) {
                adInjections = playerDataSource.getAdvertInjectionsRepository().getSchedule();
            }
        }).start();
    }

    private void resumeRestrictionVideo() {
        // Starts only the main heartbeat before restarting the player.
        heartbeatTracker.startHeartbeat();
        mVideoPlayer.start();
    }

    private void markWatchStart() {
        watchStartTime = System.currentTimeMillis();
    }

    private void clearTrackerTimer() {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onClear();
        }
    }

    private void trackBlackoutStarted() {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onBlackoutStarted();
        }
    }

    private void trackPaused() {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onPaused();
        }
    }

    public abstract void tryShowMidRollSlot(double midRollInsertDuration);

    public abstract void tryShowPauseRollSlot();

    public abstract void tryShowPostRollSlot();

    public abstract void tryShowPreRollSlot(boolean playWhenReady);


    private void scheduleAdRefresh() {
        // The runnable re-posts itself after each run, so a refresh starts at once and then every
        // getAdScheduleRefreshPeriod; with 60000 it repeats each minute until stop() removes it.
        adScheduleRefresher = new Runnable() {
            @Override
            public void run() {
                refreshAdInjections();
                handler.postDelayed(this, playerDataSource.getAdScheduleRefreshPeriod());
            }
        };
        handler.post(adScheduleRefresher);
    }

    private void setupMetadataTracking() {
        // A timestamp that fails to parse becomes 0; the tracker and resolver still receive it,
        // but checkMidRollSlots skips it.
        mVideoPlayer.setOnMetadataChangeListener((metadata, timestamp) -> {
            long timeStamp = parseTimestampMillis(timestamp);
            trackActualTimestamp(timeStamp);
            setRestrictionStreamTimestamp(timeStamp);
            checkMidRollSlots(timeStamp);
        });
    }

    private void initRestrictionResolver() {
        // Without valid restriction config the resolver stays null and every restriction helper
        // does nothing.
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions");
            restrictionResolver = new RestrictionsResolver(
                    this,
                    playerDataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(),
                    playerDataSource.getRestrictionsRepository(),
                    playerDataSource.getGeoInfo());
            restrictionResolver.startObserveRestrictions();
        } else {
            Loggi.w("RESTRICTIONS_IS_NOT_CONFIGURED ", "Restrictions api config is not valid");
        }
    }

    private void showRestrictionVideo() {
        Loggi.d(logTag, "show restriction");
        mAdVideoPanel.gone();

        // An empty replacement URL sends the flow straight to the fallback, which hides the
        // player.
        blackoutWithoutReplacement = playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl().isEmpty();

        if (!blackoutWithoutReplacement) {
            // Replacement stream is looped while the restriction lasts
            mVideoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            // The replacement source is built with VideoType.UNKNOWN from the configured URL.
            SourceInfo sourceInfo = new SourceInfo(VideoType.UNKNOWN, playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl());

            videoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
            videoPanelPresenter.start(ValvoroSDK.getInstance(),
                    sourceInfo,
                    PlaybackPosition.getEmptyPlaybackPosition(),
                    true,
                    new VideoPanelPresenter.Callbacks() {

                        @Override
                        public void onCompletion() {
                            // do nothing
                        }

                        @Override
                        public void onError(Exception error) {
                            // The flag is set before the fallback so onBlackoutStart reports a
                            // blackout without replacement.
                            ValvoroTVPlayer.this.blackoutWithoutReplacement = true;
                            showRestrictionFallback();
                        }

                        @Override
                        public void onNextClick() {
                            completionCallbacksListener.onNextClick();
                        }

                        @Override
                        public void onPreviousClick() {
                            completionCallbacksListener.onPreviousClick();
                        }

                        @Override
                        public void updateMuteState(boolean newState) {
                            // do nothing
                        }

                        @Override
                        public void onMute(boolean newState) {
                            completionCallbacksListener.onMute(newState);
                        }

                        @Override
                        public void onMetadataUpdate(Metadata metadata, String timestamp) {
                            // do nothing
                        }

                        @Override
                        public void onStart() {
                            // Starts both heartbeats and reports the blackout once the replacement
                            // actually plays, then pauses it again if the player is hidden.
                            heartbeatTracker.startHeartbeat();
                            heartbeatTracker.startHeartbeatTns();
                            completionCallbacksListener.onBlackoutStart(blackoutWithoutReplacement);
                            trackBlackoutStarted();

                            if (isPlayerHidden) {
                                mVideoPlayer.pause();
                            }
                            updateCurrentCdnBandwidth();
                        }

                        @Override
                        public void onStopClick() {
                            ifNeedTrackMainContentEnd();
                            completionCallbacksListener.onStopClick();
                        }

                        @Override
                        public void updateBufferingInfo(int bufferPosition) {
                            // do nothing
                        }

                        @Override
                        public void updateTime(int currPositionSec, int durationSecond) {
                            // do nothing
                        }

                        @Override
                        public void updateSkipTime(int i, int i1) {
                            // do nothing
                        }

                        @Override
                        public void onQualityClick() {
                            completionCallbacksListener.onQualityClick();
                        }

                        @Override
                        public void onSeek(int position) {
                            completionCallbacksListener.onSeek(position);
                        }

                        @Override
                        public void showQualityControl(List<Quality> qualities) {
                            completionCallbacksListener.showQualityControl(qualities);
                        }

                        @Override
                        public void onPlayClick() {
                            // Resuming a replacement stream never shows a pause-roll; it restarts
                            // the player directly.
                            completionCallbacksListener.onPlayClick();
                            heartbeatTracker.restartHeartbeatTns();
                            trackMainContentPauseEnd();
                            resumeRestrictionVideo();
                        }

                        @Override
                        public void onPauseClick() {
                            // Records the pause time like the main presenter, but does not move
                            // the tracker to the paused state.
                            heartbeatTracker.restartHeartbeatTns();
                            ifNeedTrackMainContentEnd();
                            pauseTimestamp = System.currentTimeMillis();

                            if (completionCallbacksListener != null) {
                                completionCallbacksListener.onPauseClick();
                            }
                        }

                    }, playerDataSource.getDrmInfo(), false, -1);
        } else {
            showRestrictionFallback();
        }
    }

    /**
     * Copies the data source's id, title, source and all four ad URL lists into a new item.
     */
    private void createCurrentItem(String link) {
        currentItem = new Item(
                playerDataSource.getVideoId(),
                playerDataSource.getTitle(),
                playerDataSource.getSourceInfo(),
                link,
                playerDataSource.getPreRollUrls(),
                playerDataSource.getPostRollUrls(),
                playerDataSource.getMidRollUrls(),
                playerDataSource.getPauseRollUrls()
        );
    }

    /**
     * Parses a timestamp with milliseconds and literal T and Z as UTC into epoch milliseconds;
     * input that does not match throws ParseException.
     */
    private static long parseUtcTimestamp(String timestamp) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeUtils.LOCALE_RU);
        // Without the UTC zone the formatter would read the time in the device's default zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.parse(timestamp).getTime();
    }

    private void trackBuffering(boolean isBuffering) {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).getTrackerTimerStateChanger().onBuffering(isBuffering);
        }
    }

    private void setRestrictionStreamTimestamp(Long timeStamp) {
        if (restrictionResolver != null) {
            restrictionResolver.setStreamTimeStamp(timeStamp);
        }
    }

    void trackMainContentError() {
        if (statisticCallbacks != null) {
            statisticCallbacks.mainContentError(playbackError);
        }
    }

    /**
     * Without injections one queued slot at most is handled per timestamp: once the stream passes
     * its start it is dequeued and marked played, and it is shown only if time remains in it and
     * no ad is already playing.
     */
    private void checkMidRollSlots(long timeStamp) {
        if (timeStamp != 0) {
            if(!playerDataSource.isUsingAdInjections()) {
                Queue<AdSlot> midRollQueue = AdSlotQueueKeeper.INSTANCE.getMidRollQueue();
                if (midRollQueue.peek() != null && timeStamp >= midRollQueue.peek().getStartTime()) {
                    AdSlot nextAdSlot = midRollQueue.poll();
                    AdSlotQueueKeeper.INSTANCE.addAdSlotToPlayed(nextAdSlot);

                    // Times are in milliseconds: a slot starting at S with duration 30,000 seen at
                    // S+5,000 plays for 25,000 ms; seen at S+40,000 it is dropped without being
                    // shown.
                    double timeToShow = timeStamp - nextAdSlot.getStartTime();

                    if (timeToShow < nextAdSlot.getDuration() && getState() != VideoPlayer.State.ADVERT) {
                        tryShowMidRollSlot(nextAdSlot.getDuration() - timeToShow);
                    }
                }
            } else {
                // With injections enabled the queue is ignored and the current schedule list is
                // used.
                tryInjectAd(timeStamp, adInjections);
            }
        }
    }

    private void trackActualTimestamp(long timeStamp) {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).setActualTimestamp(timeStamp);
        }
    }

    private void setStatisticCallbacks(ValvoroStatiscticCallbacks statisticCallbacks) {
        this.statisticCallbacks = statisticCallbacks;
    }

    /**
     * Uppercasing lets lowercase t and z separators match the literal T and Z in the pattern.
     */
    private long parseTimestampMillis(String timestamp) {
        long timestampMillis;

        try {
            timestampMillis = parseUtcTimestamp(timestamp.toUpperCase());
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is the value for an unparseable timestamp, and checkMidRollSlots ignores it.
            timestampMillis = 0;
        }

        return timestampMillis;
    }

    private void setBlackoutStreamType(StreamType streamType) {
        if (statisticCallbacks != null && statisticCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) statisticCallbacks).setBlackoutFlag(streamType);
        }
    }

    /**
     * Converts the stream time to seconds, skips if the last injected ad has not ended or an ad is
     * playing, then shows the rest of the first injection whose isValid accepts the time.
     */
    private void tryInjectAd(double streamTimeMillis, List<AdInjection> adInjections) {
        if(!adInjections.isEmpty()) {
            double timeInSeconds = TimeUtils.msToSeconds(streamTimeMillis);
            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: streamTime %.0f", streamTimeMillis));
            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: ad starts after %s", LogHelper.INSTANCE.nextAdStartsAfter(timeInSeconds, adInjections)));

            if(lastInjectionEndTimestamp < timeInSeconds && getState() != VideoPlayer.State.ADVERT) {
                for(AdInjection injection : adInjections) {
                    if(injection.isValid(timeInSeconds)) {
                        double adStartTime = injection.getAdInjectionStartTimestamp();
                        double adDuration = injection.getAdInjectionDuration();
                        double elapsedAdTime = timeInSeconds - adStartTime;
                        // The remaining time goes back to milliseconds: an injection starting at
                        // 100 s lasting 30 s seen at 110 s passes 20,000 ms.
                        tryShowMidRollSlot(TimeUtils.secondsToMs(adDuration - elapsedAdTime));
                        // Storing the end prevents the same injection from triggering again on
                        // later timestamps.
                        lastInjectionEndTimestamp = injection.getAdInjectionEndTimestamp();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every source appends a new entry marked active and marks the earlier ones inactive, so
     * getCurrentCdn, which returns the first active one in the list, returns it.
     */
    private void addCdnForSource(@NonNull SourceInfo sourceInfo) {
        // Created lazily on the first source; later sources append to the same list.
        if(cdnList == null) {
            cdnList = new ArrayList<>();
        }
        for(Cdn oldCdn : cdnList) {
            oldCdn.setActive(false);
        }

        Cdn cdn = new Cdn(sourceInfo);
        cdn.setActive(true);
        cdnList.add(cdn);
    }

    /**
     * Always creates a tracker, bound to the statistics only when they are a
     * ValvoroStatisticTracker, so heartbeatTracker is never null after construction.
     */
    private void initHeartbeatTracker(ValvoroStatiscticCallbacks statisticCallbacks) {
        if (statisticCallbacks instanceof ValvoroStatisticTracker) {
            heartbeatTracker = new HeartbeatTracker((ValvoroStatisticTracker) statisticCallbacks);
        } else {
            heartbeatTracker = new HeartbeatTracker();
        }
    }
}
