package ru.welsavia.channelone.tv1player.player;

/**
 * Player state and main-video start, for the library's own parts.
 */
public interface ValvoroTVPlayerInternalInterface {

    VideoPlayer.State getPlayerState();

    void showMainVideo(boolean autoPlay, boolean isAfterAd);
}
