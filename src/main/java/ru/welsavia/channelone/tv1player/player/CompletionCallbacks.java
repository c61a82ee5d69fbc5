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
     * set; started carries the ad video URL.
     */
    void onPreRollStarted(String videoUrl);

    void onPreRollCompleted();

    void onPreRollError();

    void onPreRollPaused();

    void onPauseRollStarted(String videoUrl);

    void onPauseRollCompleted();
    void onPauseRollError();
    void onPauseRollPaused();

    void onMidRollStarted(String videoUrl);
    void onMidRollCompleted();
    void onMidRollError();
    void onMidRollPaused();

    void onPostRollStarted(String videoUrl);
    void onPostRollCompleted();
    void onPostRollError();
    void onPostRollPaused();

    void onStartMainVideo();
    /**
     * The flag says whether the main video was paused when the blackout began or ended.
     */
    void onBlackoutStart(boolean mainVideoIsPaused);
    void onBlackoutFinish(boolean mainVideoIsPaused);
    void onMainVideoPlaybackCompleted();
    void onMainVideoPlaybackError();

    void onSeek(int positionMs);
    void onMute(boolean needMute);

    void onClickThrough(String clickThroughUrl);

    void onMetadataUpdate(Metadata metadata, String adRoll);
}
