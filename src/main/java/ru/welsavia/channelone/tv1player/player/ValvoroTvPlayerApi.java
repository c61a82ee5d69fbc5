package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Item;

/**
 * Api for ValvoroTVPlayer.
 */
public interface ValvoroTvPlayerApi extends
        /* Methods for player statistic module */
        StatisticMethods,

        /* methods for manipulating player playback */
        PlaybackControls,

        /*  methods to set callbacks */
        ValvoroTVPlayerCallbacks,

        ValvoroTVPlayerInternalInterface,

        /* view methods which used to connect to the player view */
        ValvoroTVPlayerView {

    /**
     * Listener notified when the current item changes.
     */
    interface OnItemChangeListener {

        /**
         * Method names start with a capital letter; implementations must match them exactly.
         */
        void OnItemChange(Item item);
    }

    /**
     * Listener notified when seeking in player becomes allowed or not.
     */
    interface OnSeekAllowedChangeListener {

        /**
         * Called with true when seeking becomes possible and false when it stops being possible.
         */
        void OnSeekAllowedChange(boolean isSeekAvailable);
    }
}
