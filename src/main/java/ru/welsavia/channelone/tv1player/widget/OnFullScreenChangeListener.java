package ru.welsavia.channelone.tv1player.widget;

/**
 * Listener type taken by ValvoroTVPlayerCallbacks.setOnFullScreenChangeListener; the player keeps
 * no full-screen state to report, so nothing is called on it.
 */
public interface OnFullScreenChangeListener {
}
