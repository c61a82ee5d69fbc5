/*
 * Callback contract for player events: buffering and time updates, the prepare/start/pause/resume
 * lifecycle, seeking, completion, errors, mute changes and timed metadata.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.metadata.Metadata;

public interface PlayerCallbacks {
    void updateBufferingInfo(int ms);
    void updateTimeInfo(int duration, int position);

    void onPlaybackComplete();

    void onPreparing();
    void onPrepared();

    void onStarted();
    void onPause();
    void onResume();

    void onStartSeek();
    void onSeekComplete();
    void onError(Exception e);
    void onMute(boolean state);

    void onMetadataUpdate(Metadata metadata, String timestamp);
}
