package ru.welsavia.channelone.tv1player.player;

/**
 * Listener setters for playback events: stream metadata and the skip next/previous buttons.
 */
public interface PlaybackControls {

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChangeListener);

    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNextListener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPreviousListener);
}
