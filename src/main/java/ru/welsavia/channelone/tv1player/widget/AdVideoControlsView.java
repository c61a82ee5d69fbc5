/*
 * Extends the shared controls with advert-only buttons. onFinishInflate looks them up after the
 * base class has found the common controls, and wires each click to the advert actions listener.
 * The show and hide methods let the presenter switch single buttons on for the current advert.
 * showEmptyState first lets the base class reset the times and the buffer mark, then hides every
 * advert button and the skip countdown.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.AdVideoPanel;

/**
 * Controls shown over an advert (layout layout_ad_controls): advert label, progress, and the
 * link button, link frame, skip, close and volume buttons that report to the advert actions
 * listener. Every advert starts with those buttons hidden; the presenter shows them when the
 * advert allows it.
 */
public class AdVideoControlsView extends BaseControlsView implements AdVideoPanel {

    private AdvertActions advertActionsListener;

    private TextView linkButton;
    private View linkFrame;
    private View skipButton;
    private View closeButton;

    public AdVideoControlsView(Context context) {
        super(context);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The base call must come first because it finds volumeButton and skipText, which this
        // class uses. The advert layout must hold the link button, link frame, skip, close and
        // volume views, since they are used below without a null check.
        super.onFinishInflate();
        linkButton = findViewById(R.id.advertLinkButton);
        linkFrame = findViewById(R.id.advertLinkFrame);
        skipButton = findViewById(R.id.skipButton);
        closeButton = findViewById(R.id.closeButton);

        linkButton.setOnClickListener(v -> {
            if (advertActionsListener != null) advertActionsListener.onClickThrough(true);
        });
        linkFrame.setOnClickListener(v -> {
            if (advertActionsListener != null) advertActionsListener.onClickThrough(true);
        });
        skipButton.setOnClickListener(v -> {
            if (advertActionsListener != null) advertActionsListener.onSkipClick();
        });
        closeButton.setOnClickListener(v -> {
            if (advertActionsListener != null) advertActionsListener.onCloseClick();
        });
        // Passes the opposite of the muted flag, so a tap while sound is on asks to mute. muted
        // only changes when the presenter calls showMuteState, so repeated taps before that send
        // the same request.
        volumeButton.setOnClickListener(v -> {
            if (advertActionsListener != null) advertActionsListener.onVolumeClick(!muted);
        });
    }

    @Override
    public void setAdvertActionsListener(@Nullable AdvertActions advertActionsListener) {
        this.advertActionsListener = advertActionsListener;
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        hideAdvertLinkButton();
        hideAdvertLinkFrame();
        hideSkipText();
        setShown(skipButton, false);
        setShown(closeButton, false);
        setShown(volumeButton, false);
    }

    @Override
    public void showAdvertLinkButton(String text, boolean isClickable) {
        linkButton.setText(text);
        linkButton.setEnabled(isClickable);
        linkButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLinkButton() {
        setShown(linkButton, false);
    }

    @Override
    public void showAdvertLinkFrame() {
        setShown(linkFrame, true);
    }

    @Override
    public void hideAdvertLinkFrame() {
        setShown(linkFrame, false);
    }

    @Override
    public void showVolumeButton() {
        setShown(volumeButton, true);
    }

    @Override
    public void showSkipButton() {
        setShown(skipButton, true);
    }

    @Override
    public void showCloseButton() {
        setShown(closeButton, true);
    }

    @Override
    public void showSkipText() {
        setShown(skipText, true);
    }

    @Override
    public void hideSkipText() {
        setShown(skipText, false);
    }
}
