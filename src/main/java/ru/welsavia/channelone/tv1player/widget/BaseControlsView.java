/*
 * Holds the controls state shared by every control view and turns it into visibility.
 * onFinishInflate finds each control once. The presenter then drives show, hide and the play,
 * pause, stop and seek states, while setTimeInfo and setBufferInfo move the seek bar. Taps on the
 * free area and seek-bar drags go back through the actions listener, and the enabled and
 * userSeeking flags gate those paths. Visibility works on two levels: the whole view, and the
 * controls panel inside it.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.VideoPanel;

/**
 * The part shared by the live, VOD and advert control views: a full-size touch layer over the
 * video with the controls panel (id controlsPanel) that is shown and hidden, and the controls
 * the layout holds (play, pause, previous, next, quality, seek bar, times, loading, advert label,
 * skip countdown, volume). Buttons and the seek bar report to the presenter's actions listener; a layout may
 * leave out any control except the panel.
 */
public abstract class BaseControlsView extends FrameLayout implements VideoPanel {

    /**
     * setActionsListener and setToolbarControl replace null with these defaults, so the click
     * lambdas and show and hide call the listeners without a null check.
     */
    protected Actions actionsListener = mEmptyActionsListener;
    private ValvoroPlayerToolbarListener toolbarListener = mEmptyVitirnaToolbarListener;

    private View controlsPanel;
    @Nullable private View playButton;
    @Nullable private View pauseButton;
    @Nullable private View previousButton;
    @Nullable private View nextButton;
    @Nullable private View qualityButton;
    @Nullable private ProgressBar seekBar;
    @Nullable private TextView positionText;
    @Nullable private TextView durationText;
    @Nullable private View loadingProgress;
    @Nullable private TextView advertLabel;
    @Nullable protected TextView skipText;
    @Nullable protected ImageView volumeButton;

    protected boolean muted;
    private boolean enabled = true;
    /**
     * True from the start to the end of a seek-bar drag. Meanwhile setTimeInfo leaves the bar and
     * position text alone, so playback updates do not pull the thumb away from the user's finger.
     */
    private boolean userSeeking;

    public BaseControlsView(Context context) {
        super(context);
    }

    public BaseControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controlsPanel = findViewById(R.id.controlsPanel);
        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        qualityButton = findViewById(R.id.qualityButton);
        seekBar = findViewById(R.id.seekBar);
        positionText = findViewById(R.id.positionText);
        durationText = findViewById(R.id.durationText);
        loadingProgress = findViewById(R.id.loadingProgress);
        advertLabel = findViewById(R.id.advertLabel);
        volumeButton = findViewById(R.id.volumeButton);
        skipText = findViewById(R.id.skipText);

        // Only controls found in the layout get a listener. The lambdas read actionsListener when
        // clicked, so a listener set after inflation is the one used.
        if (playButton != null) playButton.setOnClickListener(v -> actionsListener.onPlayClick());
        if (pauseButton != null) pauseButton.setOnClickListener(v -> actionsListener.onPauseClick());
        if (previousButton != null) previousButton.setOnClickListener(v -> actionsListener.onPreviousClick());
        if (nextButton != null) nextButton.setOnClickListener(v -> actionsListener.onNextClick());
        if (qualityButton != null) qualityButton.setOnClickListener(v -> actionsListener.onQualityClick());
        // seekBar is typed as ProgressBar, so a layout may use a plain progress bar that shows
        // progress but cannot be dragged; only a real SeekBar gets the drag listener.
        if (seekBar instanceof SeekBar) {
            ((SeekBar) seekBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only user drags write the position text here; when progress comes from
                    // setTimeInfo, that method has already written it.
                    if (fromUser && positionText != null) positionText.setText(formatTime(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    userSeeking = true;
                    actionsListener.onStartInteractionWithPanel();
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    userSeeking = false;
                    // The seek is sent once, on release, with the final progress, which is in the
                    // same milliseconds setTimeInfo used for max. userSeeking is cleared first, so
                    // the next time update moves the bar again.
                    actionsListener.onSeek(bar.getProgress());
                    actionsListener.onStopInteractionWithPanel(false);
                }
            });
        }
    }

    /**
     * A tap on the free part of the view: the presenter shows the panel, or hides it when it was
     * already shown. A disabled view lets touches through to what lies below it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return false;
        switch (event.getActionMasked()) {
            // Returning true on ACTION_DOWN makes Android deliver the rest of the gesture,
            // including ACTION_UP, to this view; returning false while disabled passes the whole
            // gesture on.
            case MotionEvent.ACTION_DOWN:
                actionsListener.onStartInteractionWithPanel();
                return true;
            case MotionEvent.ACTION_UP:
                actionsListener.onStopInteractionWithPanel(true);
                // Calling performClick keeps accessibility click handling tied to the same tap.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void setActionsListener(Actions actionsListener) {
        this.actionsListener = actionsListener != null ? actionsListener : mEmptyActionsListener;
    }

    @Override
    public void setToolbarControl(ValvoroPlayerToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener != null ? toolbarListener : mEmptyVitirnaToolbarListener;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        // The outer view is made visible too, because gone hides the view itself while hide only
        // makes the panel INVISIBLE. After hide the outer view stays touchable, so a later tap can
        // bring the panel back.
        controlsPanel.setVisibility(VISIBLE);
        toolbarListener.show();
    }

    @Override
    public void hide() {
        controlsPanel.setVisibility(INVISIBLE);
        toolbarListener.hide();
    }

    @Override
    public void gone() {
        setVisibility(GONE);
    }

    @Override
    public boolean isVisible() {
        // Both levels must be visible: after hide the view is still VISIBLE but the panel is not,
        // so this returns false.
        return getVisibility() == VISIBLE && controlsPanel.getVisibility() == VISIBLE;
    }

    @Override
    public void showLoading() {
        setShown(loadingProgress, true);
    }

    @Override
    public void hideLoading() {
        setShown(loadingProgress, false);
    }

    @Override
    public void disable() {
        setControlsEnabled(false);
    }

    @Override
    public void enable() {
        setControlsEnabled(true);
    }

    @Override
    public void showMuteState(boolean isMuted) {
        muted = isMuted;
        if (volumeButton != null) {
            volumeButton.setImageResource(isMuted ? R.drawable.ic_player_volume_off : R.drawable.ic_player_volume_on);
        }
    }

    @Override
    public void showPlayState() {
        // Every state method calls show first, so a state change also reveals the panel. During
        // playback the pause button is offered and the play button is removed.
        show();
        setShown(playButton, false);
        setShown(pauseButton, true);
    }

    @Override
    public void showPauseState() {
        show();
        setShown(playButton, true);
        setShown(pauseButton, false);
    }

    @Override
    public void showStopState() {
        show();
        setShown(playButton, true);
        setShown(pauseButton, false);
        // Only progress goes back to the start; max is kept until the next setTimeInfo.
        if (seekBar != null) seekBar.setProgress(0);
    }

    @Override
    public void showSeekState() {
        show();
    }

    /**
     * Times are in milliseconds; an unknown (negative) duration or position shows as 0.
     */
    @Override
    public void setTimeInfo(int duration, int currentPosition) {
        if (seekBar != null && !userSeeking) {
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // With an old max of 1000 and a new position of 5000, the opposite order would leave
            // progress stuck at 1000.
            seekBar.setMax(Math.max(duration, 0));
            seekBar.setProgress(Math.max(currentPosition, 0));
        }
        if (positionText != null && !userSeeking) positionText.setText(formatTime(currentPosition));
        // The duration text is updated even during a drag; only the position follows the finger.
        if (durationText != null) durationText.setText(formatTime(duration));
    }

    /**
     * Buffered part in percent of the duration.
     */
    @Override
    public void setBufferInfo(int progress) {
        // The product is taken in long so that a large max cannot overflow int. With max 600000
        // and progress 50 the buffer mark is 300000; an int product would overflow once max passes
        // about 21.4 million.
        if (seekBar != null) seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * progress / 100));
    }

    /**
     * Counts down the whole seconds left until the advert can be skipped.
     */
    @Override
    public void setSkipTimeInfo(int skipTime, int currentPosition) {
        if (skipText != null) {
            // Skip time and position are in milliseconds, and partial seconds round up. A skip
            // time of 5000 at position 1200 leaves 3800, shown as 4; at or past the skip time it
            // shows 0.
            int secondsLeft = (int) Math.ceil(Math.max(skipTime - currentPosition, 0) / 1000.0);
            skipText.setText(getContext().getString(R.string.video_skip_countdown, secondsLeft));
        }
    }

    @Override
    public void showEmptyState() {
        // This goes through setTimeInfo, so during a drag only the duration text is reset.
        setTimeInfo(0, 0);
        setBufferInfo(0);
    }

    /**
     * Shows "advert position of total"; the position counts from 0.
     */
    @Override
    public void showAdvertLabel(int total, int position) {
        if (advertLabel != null) {
            // Position 0 with total 3 is shown as 1 of 3.
            advertLabel.setText(getContext().getString(R.string.video_advert_label, position + 1, total));
            advertLabel.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideAdvertLabel() {
        setShown(advertLabel, false);
    }

    @Override
    public void showPreviousButton() {
        setShown(previousButton, true);
    }

    @Override
    public void hidePreviousButton() {
        setShown(previousButton, false);
    }

    @Override
    public void showNextButton() {
        setShown(nextButton, true);
    }

    @Override
    public void hideNextButton() {
        setShown(nextButton, false);
    }

    protected static void setShown(@Nullable View view, boolean shown) {
        // Uses GONE rather than INVISIBLE, so hidden controls take no room in the layout.
        if (view != null) view.setVisibility(shown ? VISIBLE : GONE);
    }

    private void setControlsEnabled(boolean enabled) {
        // The flag also makes onTouchEvent ignore taps, so a disabled view neither toggles the
        // panel nor accepts presses on its controls.
        this.enabled = enabled;
        for (View control : new View[]{playButton, pauseButton, previousButton, nextButton, qualityButton, seekBar, volumeButton}) {
            if (control != null) control.setEnabled(enabled);
        }
    }

    private static String formatTime(int millis) {
        // Negative times show as zero, and milliseconds are cut down to whole seconds: 65999
        // reaches the elapsed-time formatter as 65 seconds.
        return DateUtils.formatElapsedTime(Math.max(millis, 0) / 1000);
    }
}
