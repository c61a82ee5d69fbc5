package ru.welsavia.channelone.tv1player.widget;

/**
 * Lets the host show and hide its toolbar together with the player controls.
 */
public interface ValvoroPlayerToolbarListener {

    void show();

    void hide();
}
