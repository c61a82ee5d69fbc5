package ru.welsavia.channelone.tv1player.player;

/**
 * The player side of RestrictionsResolver: it reads the player state and switches between the
 * main video and the restriction.
 */
public interface RestrictionsListener {

    VideoPlayer.State getPlayerState();

    void startMainVideo();

    void startRestriction();
}
