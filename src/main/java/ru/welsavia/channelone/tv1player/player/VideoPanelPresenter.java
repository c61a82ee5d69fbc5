/*
 * Connects a VideoPanel to a VideoPlayer in both directions. Panel input goes through
 * VideoPanelActionsListener, which informs the client Callbacks and then drives the player. Player
 * events come back through VideoPlayerListener, which updates the panel and forwards to Callbacks.
 * start records the saved position and playWhenReady, registers the player listener and calls
 * prepareVideo; onPrepared later uses those fields to seek and start. A main-looper Handler hides
 * the panel 3000 ms after play is shown, but only if the player is still STARTED; interaction,
 * pause and stop cancel that timer. stop detaches the player listener, so the presenter receives
 * no player events until the next start.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;

public class VideoPanelPresenter {

    private static final String TAG = "VideoPanelPresenter";
    public static final int HIDE_PANEL_TIME_IN_MILLIS = 3000;

    /**
     * Protected so subclasses that override the listener factories can reach the player.
     */
    protected final VideoPlayer mVideoPlayer;

    private final VideoPanel videoPanel;
    /**
     * Null until start or setCallbacks runs. Panel actions can arrive before that, because the
     * constructor registers them at once, which is why the action methods check for null.
     */
    private Callbacks callbacks;
    /**
     * Bound to the main looper, so the hide runnable always runs on the UI thread whichever thread
     * schedules it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts empty, so onPrepared skips the seek unless start supplied a saved position.
     */
    private PlaybackPosition playbackPosition = PlaybackPosition.getEmptyPlaybackPosition();
    private boolean playWhenReady = true;
    /**
     * Set by onStartSeek and cleared by onSeekComplete. While it is true, interaction shows the
     * seek state instead of play or pause.
     */
    private boolean seeking = false;


    /**
     * Package-private. It registers the actions listener before any callbacks exist, so clicks
     * that come before start reach only the player.
     */
    VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        this.videoPanel = videoPanel;
        this.mVideoPlayer = videoPlayer;
        videoPanel.setActionsListener(getVideoActionsListener());
    }

    /**
     * Starts video playing.
     *
     * @param videoData     - video data to play.
     * @param playWhenReady - true - start playing immediately after video player prepared, false - do not start playing automatically.
     */
    public void start(Context context, @NonNull SourceInfo videoData, PlaybackPosition playbackPosition,
                      boolean playWhenReady, Callbacks callbacks, @Nullable DrmInfo drmInfo, boolean recreatePlayer, int maxBufferingMs) {
        Loggi.d(TAG, "Start playing video from video data: [" + videoData + "]");
        // Kept for onPrepared, which runs later and needs these values to decide the seek and the
        // auto-start.
        this.playbackPosition = playbackPosition;
        this.playWhenReady = playWhenReady;
        // A null argument becomes emptyCallbacks, so after start the VideoPlayerListener methods
        // can call callbacks without a check.
        setCallbacks(callbacks);

        videoPanel.show();
        videoPanel.showEmptyState();

        mVideoPlayer.setCallbacksListener(getVideoPlayerListener());

        try {
            videoPanel.show();

            // Only advert-capable panels clear a leftover advert label. Any exception in this
            // block is logged, and start still goes on to prepareVideo.
            if (videoPanel instanceof AdVideoControlsView) {
                videoPanel.hideAdvertLabel();
            }

            videoPanel.showEmptyState();

            mVideoPlayer.setCallbacksListener(getVideoPlayerListener());
        } catch (Exception e) {
            Loggi.d(TAG, e.toString());
        }

        try {
            // The second argument is true when a saved position exists. Errors take the path of
            // a player error, so callbacks get onError.
            mVideoPlayer.prepareVideo(context, !playbackPosition.isEmpty(), recreatePlayer,
                    videoData, drmInfo, maxBufferingMs);
        } catch (Exception e) {
            Loggi.d(TAG, "start() error=" + e.getMessage());
            // This listener's onError calls stop() first, so the panel is gone and the listener
            // detached before the client sees the exception.
            getVideoPlayerListener().onError(e);
        }
    }

    /**
     * Stops video playing.
     */
    public void stop() {
        // Detached before stopping, so anything the player reports from here on does not reach
        // this presenter or the client.
        mVideoPlayer.setCallbacksListener(null);
        mVideoPlayer.stop();
        // Uses gone here, whereas the timer only hides the panel.
        videoPanel.gone();

        // Removes a pending hide, so it cannot fire after stop.
        cancelHidePanel();
    }

    /**
     * Only the timer is changed here; the pause-state display is left to
     * VideoPlayerListener.onPause.
     */
    public void pause() {
        mVideoPlayer.pause();
        cancelHidePanel();
    }

    /**
     * Can return null if called before start or setCallbacks.
     */
    protected Callbacks getCompletionListener() {
        return callbacks;
    }

    /**
     * Overridable factory; each call builds a new listener instance.
     */
    protected VideoPanel.Actions getVideoActionsListener() {
        return new VideoPanelActionsListener();
    }

    /**
     * Each call returns a new instance. start calls it more than once, and the catch path calls it
     * again just to route an error.
     */
    protected VideoPlayerListener getVideoPlayerListener() {
        return new VideoPlayerListener();
    }

    // No-op callbacks used when no callbacks are set
    private Callbacks emptyCallbacks = new Callbacks() {
        @Override
        public void onCompletion() {
        }

        @Override
        public void updateTime(int currentTime, int duration) {
        }

        @Override
        public void updateBufferingInfo(int buffer) {
        }

        @Override
        public void onError(Exception exception) {
        }

        @Override
        public void onNextClick() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPreviousClick() {
        }

        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onStopClick() {
        }

        @Override
        public void onSeek(int newPositionInMs) {
        }

        @Override
        public void updateSkipTime(int currentSkipAllowedTime, int skipMarginTime) {
        }

        @Override
        public void onQualityClick() {

        }

        @Override
        public void showQualityControl(List<Quality> qualityList) {

        }

        @Override
        public void onMetadataUpdate(Metadata metadata, String timestamp) {

        }

        @Override
        public void onMute(boolean mute) {

        }

        @Override
        public void updateMuteState(boolean mute) {

        }
    };

    /**
     * Replacing null with emptyCallbacks lets callers clear the client without breaking the player
     * listener's unguarded calls.
     */
    protected void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks != null ? callbacks : emptyCallbacks;
    }

    /**
     * Removing the runnable first keeps only one hide pending and restarts the 3000 ms delay.
     * Example: play shown at t=0, then resume at t=2000, so the panel hides at t=5000, not t=3000.
     */
    private void scheduleHidePanel() {
        handler.removeCallbacks(hidePanelRunnable);
        handler.postDelayed(hidePanelRunnable, HIDE_PANEL_TIME_IN_MILLIS);
    }

    private void cancelHidePanel() {
        handler.removeCallbacks(hidePanelRunnable);
    }

    /**
     * Checks state when it runs, not when it was posted, so a player paused in the meantime keeps
     * its panel visible.
     */
    private Runnable hidePanelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                videoPanel.hide();
            }
        }
    };

    protected class VideoPanelActionsListener implements VideoPanel.Actions {

        /**
         * Stored at interaction start so the end of interaction can tell whether the panel was
         * already showing before the touch.
         */
        private boolean panelWasVisible;

        @Override
        public void onPlayClick() {
            if (callbacks != null) {
                callbacks.onPlayClick();
            }
        }

        @Override
        public void onQualityClick() {
            // The client gets the click first and then the player's current quality list. With no
            // callbacks, nothing happens and the player is not asked.
            if (callbacks != null) {
                callbacks.onQualityClick();
                callbacks.showQualityControl(mVideoPlayer.getAvailableQualities());
            }
        }

        @Override
        public void onNextClick() {
            // The client hears the click before the player moves; the player call runs even when
            // callbacks is null.
            if (callbacks != null) {
                callbacks.onNextClick();
            }
            mVideoPlayer.next();
        }

        @Override
        public void onPauseClick() {
            if (callbacks != null) {
                callbacks.onPauseClick();
            }
            mVideoPlayer.pause();
        }

        @Override
        public void onStopClick() {
            if (callbacks != null) {
                callbacks.onStopClick();
            }
            mVideoPlayer.stop();
        }

        @Override
        public void onSeek(int newPositionInMs) {
            if (callbacks != null) {
                callbacks.onSeek(newPositionInMs);
            }
            // The panel's millisecond value goes straight to the player; seeking is set only when
            // the player reports onStartSeek.
            mVideoPlayer.seekTo(newPositionInMs);
        }

        @Override
        public void onStopInteractionWithPanel(boolean needHideNow) {
            // During a seek, no timer is scheduled, so the panel stays up until onSeekComplete
            // reschedules it.
            if (seeking) {
                videoPanel.showSeekState();
            } else {
                // Only a playing player gets a timer; paused or stopped players leave the panel
                // shown.
                if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                    // A panel that was already visible before the touch closes after 100 ms. A
                    // panel the touch revealed shows play state and waits the full 3000 ms.
                    if (panelWasVisible && needHideNow) {
                        handler.removeCallbacks(hidePanelRunnable);
                        handler.postDelayed(hidePanelRunnable, 100);
                    } else {
                        videoPanel.showPlayState();
                        scheduleHidePanel();
                    }
                }
            }
        }

        @Override
        public void onStartInteractionWithPanel() {
            // Sampled before the timer is cancelled and before any state display, so it reflects
            // visibility as the user found it.
            panelWasVisible = videoPanel.isVisible();
            cancelHidePanel();
            if (seeking) {
                videoPanel.showSeekState();
            } else {
                // Any state other than these three leaves the panel display as it is.
                switch (mVideoPlayer.getCurrentState()) {
                    case PAUSED:
                        videoPanel.showPauseState();
                        break;
                    case STARTED:
                        videoPanel.showPlayState();
                        break;
                    case STOPPED:
                        videoPanel.showStopState();
                        break;
                }
            }
        }

        @Override
        public void onPreviousClick() {
            if (callbacks != null) {
                callbacks.onPreviousClick();
            }
            mVideoPlayer.previous();
        }
    }

    protected class VideoPlayerListener implements PlayerCallbacks {

        @Override
        public void onPreparing() {
            Loggi.d(TAG, "onPreparing()");
            // Pairs with hideLoading in onPrepared.
            videoPanel.showLoading();
        }

        @Override
        public void onStarted() {
            Loggi.d(TAG, "onStarted()");
            videoPanel.showPlayState();
            scheduleHidePanel();
            // Called after the panel shows play state, so onStart can rely on the controls already
            // being updated.
            callbacks.onStart();
        }

        @Override
        public void onPrepared() {
            Loggi.d(TAG, "onPrepared()");
            videoPanel.hideLoading();

            // Seeks before starting, so playback begins at the saved point rather than at zero.
            if (!playbackPosition.isEmpty()) {
                mVideoPlayer.seekTo(playbackPosition);
            }

            if (playWhenReady) {
                // Skips start when the player already reports STARTED, so start is not issued
                // twice.
                if (mVideoPlayer.getCurrentState() != VideoPlayer.State.STARTED) {
                    mVideoPlayer.start();
                }
            } else {
                // With playWhenReady false, the player is left prepared but not started, and the
                // panel shows it as paused.
                videoPanel.showPauseState();
            }
        }

        @Override
        public void onSeekComplete() {
            Loggi.d(TAG, "seek complete");
            seeking = false;
            // Only a playing player reschedules auto-hide after a seek; paused shows pause state,
            // and any other state leaves the panel as it is.
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                videoPanel.showPlayState();
                scheduleHidePanel();
            } else if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                videoPanel.showPauseState();
            }
        }

        @Override
        public void onPlaybackComplete() {
            Loggi.d(TAG, "playback complete");
            // stop() runs first, so the listener is detached and the panel gone before the client
            // gets onCompletion.
            stop();
            callbacks.onCompletion();
        }

        @Override
        public void updateTimeInfo(int duration, int currentTime) {
            // Logged in whole seconds by integer division. Example: 125400 ms logs as 125.
            Loggi.d(TAG, "updateTimeInfo() time info: " + currentTime / 1000 + " / " + duration / 1000);
            videoPanel.setTimeInfo(duration, currentTime);
            // Same two values as the panel call above but swapped, with the current time first.
            callbacks.updateTime(currentTime, duration);
        }

        @Override
        public void updateBufferingInfo(int percent) {
            Loggi.d(TAG, "updateBufferingInfo() buffer = " + percent);
            callbacks.updateBufferingInfo(percent);

            // The client gets the raw value first. The panel gets it clamped: -1 or 150 both show
            // as 0, while 0 to 100 pass unchanged.
            if (percent < 0 || percent > 100)
                videoPanel.setBufferInfo(0);
            else videoPanel.setBufferInfo(percent);
        }

        @Override
        public void onError(Exception exception) {
            Loggi.d(TAG, "video player error");
            stop();
            callbacks.onError(exception);
        }

        @Override
        public void onPause() {
            Loggi.d(TAG, "pause");
            videoPanel.showPauseState();
            // Cancels the timer so a paused player keeps its controls visible.
            cancelHidePanel();
        }

        @Override
        public void onResume() {
            Loggi.d(TAG, "play");
            videoPanel.showPlayState();
            // Restarts the 3000 ms auto-hide, since the player is playing again.
            scheduleHidePanel();
        }

        @Override
        public void onStartSeek() {
            Loggi.d(TAG, "start seek");
            // Stays true until onSeekComplete, and both interaction callbacks check it.
            seeking = true;
            videoPanel.showSeekState();
        }

        @Override
        public void onMetadataUpdate(Metadata metadata, String timestamp) {
            Loggi.d(VideoPanelPresenter.TAG, "onMetadataUpdate()");
            callbacks.onMetadataUpdate(metadata, timestamp);
        }

        @Override
        public void onMute(boolean isMute) {
            Loggi.d(VideoPanelPresenter.TAG, "onMute() mute = " + isMute);
            videoPanel.showMuteState(isMute);
            // The only player event that checks callbacks for null before calling it.
            if (callbacks != null)
                callbacks.onMute(isMute);
        }

    }

    static String getTag() {
        return TAG;
    }

    /**
     * The client side of the presenter. It receives user clicks relayed from the panel, and time,
     * buffer, error, completion, metadata and mute events relayed from the player.
     */
    public interface Callbacks {
        /**
         * Called when video playback completes.
         */
        void onCompletion();

        /**
         * Called when user presses next button
         */
        void onNextClick();

        /**
         * Called when user presses play video button
         */
        void onPlayClick();

        /**
         * Called each time when update of time information occurs.
         *
         * @param currentTime - current time of playback video.
         * @param duration    - duration of current playback video.
         */
        void updateTime(int currentTime, int duration);

        /**
         * Called each time when update of buffer information occurs.
         *
         * @param buffer - current buffering status.
         */
        void updateBufferingInfo(int buffer);

        /**
         * Called when user presses previous button
         */
        void onPreviousClick();

        /**
         * Called when video player has occurred an error
         *
         * @param exception - exception object which appears during video player error.
         */
        void onError(Exception exception);

        /**
         * Called when user presses pause button
         */
        void onPauseClick();

        /**
         * Called when user presses stop button
         */
        void onStopClick();

        /**
         * Called each time user changes playback position of played video
         */
        void onSeek(int newPositionInMs);

        /**
         * Called from onStarted each time the player reports it has started.
         */
        void onStart();

        void updateSkipTime(int currentTime, int duration);

        /**
         * Called when user presses quality button
         */
        void onQualityClick();

        /**
         * @param qualities quality list item(s)
         */
        void showQualityControl(List<Quality> qualities);

        /**
         * Receives the player's metadata unchanged, along with the stream timestamp.
         */
        void onMetadataUpdate(Metadata metadata, String timestamp);

        /**
         * Called after the panel has already shown the new mute state.
         */
        void onMute(boolean mute);

        void updateMuteState(boolean mute);
    }
}
