package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * It has all callback setters needed to set all callbacks that
 * client wants to listen.
 */
public interface ValvoroTVPlayerCallbacks {

    /**
     * Sets the toolbar listener.
     *
     * @param toolbarListener listener for toolbar show and hide events.
     */
    void setToolbarListener(ValvoroPlayerToolbarListener toolbarListener);

    /**
     * Sets the listener for current content item changes.
     *
     * @param mOnItemChangeListener listener for current item changes.
     */
    void setOnItemChangeListener(ValvoroTvPlayerApi.OnItemChangeListener mOnItemChangeListener);

    /**
     * Sets the listener for seek allowed state changes.
     *
     * @param seekAllowedChangeListener listener for seek allowed state changes.
     */
    void setOnSeekAllowedChangeListener(ValvoroTvPlayerApi.OnSeekAllowedChangeListener seekAllowedChangeListener);

    /**
     * Sets the listener for fullscreen state changes.
     *
     * @param fullScreenChangeListener listener for fullscreen state changes.
     */
    void setOnFullScreenChangeListener(OnFullScreenChangeListener fullScreenChangeListener);

    /**
     * Sets the listener for visibility changes.
     *
     * @param visibilityChangeListener listener for visibility changes.
     */
    void setOnVisibilityChangeListener(OnVisibilityChangeListener visibilityChangeListener);

    /**
     * Takes no listener argument and sets up the player's own buffering listener.
     */
    void setInternalOnBufferingChangedListener();

}
