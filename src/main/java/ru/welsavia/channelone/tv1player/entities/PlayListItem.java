package ru.welsavia.channelone.tv1player.entities;

import java.io.Serializable;
import java.util.List;

import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * One video of a VOD playlist. Playlists travel in the fragment arguments as Serializable lists.
 * The MPEG-DASH URLs may hold several '#'-separated candidates; the player takes the first ".mpd"
 * one, and likewise the first ".m3u8" one of the HLS URL.
 */
public class PlayListItem implements Serializable {

    private final int mVideoId;
    private final String mVideoUrl;
    private final String mVideoMpegDashUrl;
    private final String mVideoMpegDashDrmUrl;
    private final List<String> mPreRollUrl;
    private final List<String> mPostRollUrl;
    private final List<String> mPauseRollUrl;
    private final PlaybackPosition playbackPosition;

    public PlayListItem(int mVideoId, String mVideoUrl, String mVideoMpegDashUrl, String mVideoMpegDashDrmUrl,
                        List<String> mPreRollUrl, List<String> mPostRollUrl, List<String> mPauseRollUrl,
                        PlaybackPosition playbackPosition) {
        this.mVideoId = mVideoId;
        this.mVideoUrl = mVideoUrl;
        this.mVideoMpegDashUrl = mVideoMpegDashUrl;
        this.mVideoMpegDashDrmUrl = mVideoMpegDashDrmUrl;
        this.mPreRollUrl = mPreRollUrl;
        this.mPostRollUrl = mPostRollUrl;
        this.mPauseRollUrl = mPauseRollUrl;
        this.playbackPosition = playbackPosition;
    }

    public int getmVideoId() {
        return mVideoId;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public String getmVideoMpegDashUrl() {
        return mVideoMpegDashUrl;
    }

    public String getmVideoMpegDashDrmUrl() {
        return mVideoMpegDashDrmUrl;
    }

    public List<String> getmPreRollUrl() {
        return mPreRollUrl;
    }

    public List<String> getmPostRollUrl() {
        return mPostRollUrl;
    }

    public List<String> getmPauseRollUrl() {
        return mPauseRollUrl;
    }

    /**
     * Where playback of this video starts; an empty position starts it from the beginning.
     */
    public PlaybackPosition getPlaybackPosition() {
        return playbackPosition;
    }
}
