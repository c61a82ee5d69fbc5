package ru.welsavia.channelone.tv1player.widget;

/**
 * Listener type taken by ValvoroTVPlayerCallbacks.setOnVisibilityChangeListener; the player
 * reports no visibility changes, so nothing is called on it.
 */
public interface OnVisibilityChangeListener {
}
