/*
 * Interface a client implements to hear player events: errors with a code and a fatal flag, advert
 * playing and paused, initialization, skip and playlist moves, ExoPlayer metadata with its stream
 * time, mute changes, and control clicks and seeks.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.metadata.Metadata;

public interface ValvoroTVPlayerListener {

    void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode errorCode, boolean isFatal);

    void onAdvertValvoroTVPlayer(boolean isAdvertPlaying);

    void onPausedAdvertValvoroTVPlayer();

    /**
     * Hands over the ValvoroTvPlayerApi, which combines the statistics, playback, callback and
     * view methods in one object.
     */
    void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi);

    void onSkipPrevious();

    void onSkipNext();

    void onPlaylistNext();

    /**
     * The timestamp is the stream time the metadata carries.
     */
    void onMetadataUpdate(Metadata metadata, String timestamp);

    void onMute(boolean mute);

    void onPreviousClick();

    void onNextClick();

    void onPlayClick();

    void onPauseClick();

    void onQualityClick();

    void onStopClick();

    void onSeek(int time);

}
