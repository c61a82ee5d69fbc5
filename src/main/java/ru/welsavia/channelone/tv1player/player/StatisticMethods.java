/*
 * Read-only playback and CDN figures for a statistics module, plus clear calls for buffering, CDN
 * errors and CDN switches. ValvoroTvPlayerApi extends it, so every player API object supplies
 * these.
 */
package ru.welsavia.channelone.tv1player.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Cdn;

public interface StatisticMethods {

    int getVideoId();

    long getBitrate();

    String getStreamUrl();

    @Nullable
    Cdn getCurrentCdn();

    long getCurrentBandwidth();

    void clearBuffering();

    void clearCdnErrors();

    void clearCdnSwitches();

    /**
     * Annotated non-null, unlike getCurrentCdn, so callers can iterate it without checking for
     * null.
     */
    @NonNull
    List<Cdn> getCdnList();

    String getVideoType();

    String getPlayingVideoFormat();

    int getSummaryWatchTime();

    int getTimeFromStartWatching();
}
