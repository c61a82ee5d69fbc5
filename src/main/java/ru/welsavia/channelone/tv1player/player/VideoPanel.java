/*
 * Contract for the on-screen playback controls. The view reports user input through Actions, and a
 * presenter drives the display through the show and hide methods, the state methods, and time,
 * buffer and advert info. VideoPanelPresenter registers its Actions in its constructor. It pairs
 * user interaction start and stop with an auto-hide timer, and uses hide on that timer but gone on
 * stop. The two empty listeners are interface constants, so one shared instance of each serves
 * every implementation.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

public interface VideoPanel {

    /**
     * Implemented by VideoPanelPresenter.VideoPanelActionsListener, which passes each click to the
     * client callbacks first and then to the player.
     */
    interface Actions {

        void onPreviousClick();

        void onQualityClick();

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onNextClick();

        /**
         * Seek target in milliseconds.
         */
        void onSeek(int newPositionInMs);

        /**
         * The presenter records here whether the panel was already visible and stops any pending
         * auto-hide.
         */
        void onStartInteractionWithPanel();

        /**
         * In STARTED state with needHideNow true and the panel visible before the touch, the
         * presenter hides it after 100 ms instead of 3000 ms.
         */
        void onStopInteractionWithPanel(boolean needHideNow);

    }

    // No-op actions listener
    VideoPanel.Actions mEmptyActionsListener = new VideoPanel.Actions() {

        @Override
        public void onPreviousClick() {
        }

        @Override
        public void onPlayClick() {
        }

        @Override
        public void onNextClick() {
        }

        @Override
        public void onQualityClick() {

        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onStopClick() {
        }

        @Override
        public void onSeek(int newPositionInMs) {
        }

        @Override
        public void onStartInteractionWithPanel() {
        }

        @Override
        public void onStopInteractionWithPanel(boolean needHideNow) {
        }

    };

    void setActionsListener(Actions actionsListener);

    void show();

    void showLoading();

    void hideLoading();

    void hide();

    void disable();

    void enable();

    void gone();

    void showMuteState(boolean isMuted);

    void showPlayState();

    void showPauseState();

    void showStopState();

    /**
     * Takes duration first; VideoPanelPresenter.Callbacks.updateTime takes the same two values in
     * the opposite order.
     */
    void setTimeInfo(int duration, int currentPosition);

    void setSkipTimeInfo(int skipTime, int currentPosition);

    /**
     * The presenter passes only 0 to 100; any value outside that range arrives as 0.
     */
    void setBufferInfo(int progress);

    void showEmptyState();

    void showSeekState();

    /**
     * Sampled by the presenter at the start of each interaction.
     */
    boolean isVisible();

    void showAdvertLabel(int total, int position);

    void hideAdvertLabel();

    void showPreviousButton();

    void hidePreviousButton();

    void showNextButton();

    void hideNextButton();

    // No-op toolbar listener
    ValvoroPlayerToolbarListener mEmptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }

    };

    /**
     * Takes the toolbar listener; mEmptyVitirnaToolbarListener is a shared do-nothing choice for
     * it.
     */
    void setToolbarControl(ValvoroPlayerToolbarListener toolbarListener);

}
