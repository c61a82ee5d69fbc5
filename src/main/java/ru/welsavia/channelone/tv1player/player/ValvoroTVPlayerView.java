/*
 * View-facing side of the player API: start, pause, resume and stop, the current item and quality,
 * position, duration, wall-clock time and title, seeking, the ExoPlayer PlayerView to render into,
 * and volume, seek, fullscreen and playback-state queries.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Date;

import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;

/**
 * Its about and for view, it has all properties of a valvoroPlayer view.
 */
public interface ValvoroTVPlayerView {

    /**
     * Takes the source, the callbacks for completion, and a flag for starting while the player
     * view is hidden.
     */
    void start(PlayerDataSource dataSource, CompletionCallbacks completionCallbacks, boolean isPlayerHidden);

    void pause();

    void resume();

    void stop();

    Item getItem();

    void setItem(Item item);

    Quality getQuality();

    void setQuality(Quality quality);

    ValvoroPlayerMetaInfo getMetaInfo();

    /**
     * The playback position as a number; getCurrentTime below gives a Date instead.
     */
    long getCurrentPlaybackPosition();

    Date getCurrentTime();

    String getTitle();

    void seekTo(long position);

    void setDisplay(PlayerView playerView);

    VolumeState getVolumeState();

    void setVolumeEnabled(boolean enabled);

    boolean getSeekState();

    /**
     * Returns the same VideoPlayer.State enum that VideoPanelPresenter checks against STARTED,
     * PAUSED and STOPPED.
     */
    VideoPlayer.State getState();

    boolean getFullScreenState();

    int getCurrentWindowIndex();

    long getDuration();
}
