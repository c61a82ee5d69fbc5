package ru.welsavia.channelone.tv1player.entities;

/**
 * Position of one video track: its group, its index inside the group and its bitrate in bits per
 * second. A negative index means not found.
 */
public class TrackIndex {

    private final int groupIndex;
    private final int trackIndex;
    private final int bitrate;

    public TrackIndex(int groupIndex, int trackIndex, int bitrate) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.bitrate = bitrate;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Kilobits per second with 1024 bits to the kilobit, so 614400 gives 600.
     */
    public int getBitrateKbs() {
        return bitrate / 1024;
    }

    public boolean isGroupFound() {
        return groupIndex >= 0;
    }

    public boolean isTrackFound() {
        return trackIndex >= 0;
    }
}
