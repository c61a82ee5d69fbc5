package ru.welsavia.channelone.tv1player.player;

/**
 * A player that follows its host going to and coming back from the background.
 */
public interface BackgroundAwarePlayer {

    void setHiddenState(boolean isPlayerHidden);

    void resumeFromBackground();

    void hidePlayer();
}
