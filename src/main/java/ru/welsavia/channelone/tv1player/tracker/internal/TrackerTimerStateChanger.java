package ru.welsavia.channelone.tv1player.tracker.internal;

/**
 * Declares the callbacks that an implementer receives as playback state changes: pause and resume,
 * buffering, ad versus main content, backgrounding and reset.
 */
public interface TrackerTimerStateChanger {
    void onPaused();

    void onResume();

    void onBuffering(boolean isBuffering);

    void onClear();

    void onGoToBackground();

    void onAdStarted();

    void onMainContentStarted();

    void onPreparing();

    void onBlackoutStarted();
}
