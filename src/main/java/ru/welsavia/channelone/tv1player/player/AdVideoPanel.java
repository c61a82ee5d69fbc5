package ru.welsavia.channelone.tv1player.player;

/**
 * View contract for the advert controls, driven by AdVideoPanelPresenter: link, skip, close and
 * volume on top of the common panel.
 */
public interface AdVideoPanel extends VideoPanel {

    interface AdvertActions {

        void onClickThrough(boolean fromUser);

        void onCloseClick();

        void onSkipClick();

        void onVolumeClick(boolean mute);
    }

    void setAdvertActionsListener(AdvertActions advertActionsListener);

    void showAdvertLinkButton(String text, boolean isClickable);

    void hideAdvertLinkButton();

    void showAdvertLinkFrame();

    void hideAdvertLinkFrame();

    void showVolumeButton();

    void showSkipButton();

    void showCloseButton();

    void showSkipText();

    void hideSkipText();
}
