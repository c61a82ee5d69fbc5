package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * Callbacks from the player to its host about controls, ad roll stages, main-video state and
 * metadata.
 */
public interface CompletionCallbacks {
    void showQualityControl(List<Quality> qualityList);

    void onPauseClick();
    void onPlayClick();
    void onStopClick();
    void onPreviousClick();
    void onNextClick();
    void onQualityClick();

    /**
     * Each roll type (pre, pause, mid, post) has the same started, completed, error and paused
     * set; started carries the ad's id.
     */
    void onPreRollStarted(String adId);

    void onPreRollCompleted();

    void onPreRollError();

    void onPreRollPaused();

    void onPauseRollStarted(String adId);

    void onPauseRollCompleted();
    void onPauseRollError();
    void onPauseRollPaused();

    void onMidRollStarted(String adId);
    void onMidRollCompleted();
    void onMidRollError();
    void onMidRollPaused();

    void onPostRollStarted(String adId);
    void onPostRollCompleted();
    void onPostRollError();
    void onPostRollPaused();

    void onStartMainVideo();
    /**
     * The flag says whether the blackout has no replacement stream, so the player is hidden.
     */
    void onBlackoutStart(boolean withoutReplacement);
    void onBlackoutFinish(boolean withoutReplacement);
    void onMainVideoPlaybackCompleted();
    void onMainVideoPlaybackError();

    void onSeek(int positionMs);
    void onMute(boolean needMute);

    void onClickThrough(String clickThroughUrl);

    void onMetadataUpdate(Metadata metadata, String timestamp);
}
