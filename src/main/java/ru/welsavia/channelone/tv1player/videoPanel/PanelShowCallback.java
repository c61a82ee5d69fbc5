package ru.welsavia.channelone.tv1player.videoPanel;

/**
 * Told when the live controls panel, with its playlist, is shown or hidden.
 */
public interface PanelShowCallback {

    void onPanelShow(boolean isShown);
}
