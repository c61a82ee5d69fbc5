package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public interface VideoPlayerView {

    /**
     * Prepares video for playing.
     */
    void prepareVideo(Context context, boolean keepPosition, boolean recreate,
                      SourceInfo sourceInfo, @Nullable DrmInfo drmInfo, int maxBufferingMs);

    void disableTextSubtitle();

    void enableTextSubtitle();

    long getBitrate();

    void startTimer();

    void stopTimer();

    /**
     * Sends playback time information to the video panel.
     */
    void sendTimeInfoToVideoPanel();

    /**
     * Starts video playback.
     */
    void start();

    void pause();


    /**
     * Returns video current playback position.
     *
     * @return video current playback position.
     */
    long getCurrentPosition();

    /**
     * Returns video duration.
     *
     * @return duration of current video.
     */
    long getDuration();

    void next();

    /**
     * Sets video position to the given time.
     */
    void seekTo(long positionMs);

    /**
     * Sets video position to the given playback position.
     *
     * @param playbackPosition - new playback position.
     */
    void seekTo(PlaybackPosition playbackPosition);

    void previous();

    VideoPlayer.State getCurrentState();

    /**
     * Stops video playback.
     */
    void stop();

    void release();

    /**
     * Sets display, that used for render video.
     */
    void setDisplay(PlayerView playerView);

    /**
     * Get available qualities for playing video.
     *
     * @return list of qualities that available for playing video.
     */
    List<Quality> getAvailableQualities();

    List<Caption> getAvailableCaptions();

    /**
     * Sets specific quality for playing video.
     *
     * @param quality that should be used for playing video .
     */
    void setQuality(Quality quality);

    /**
     * Sets captions for playing video.
     */
    void setCaptions(Caption captions);

    /**
     * Get current quality that uses for playing video.
     *
     * @return current quality that uses for playing video.
     */
    Quality getQuality();

    VolumeState getVolumeState();

    /**
     * Enables or disables the volume.
     */
    void setVolumeEnabled(boolean volumeEnabled);

    /**
     * Returns buffering state.
     */
    boolean getBufferingState();

    ErrorPlayer getLastError();

    int getCurrentWindowIndex();

    long getBufferedPosition();

    long getBandwidth();
}
