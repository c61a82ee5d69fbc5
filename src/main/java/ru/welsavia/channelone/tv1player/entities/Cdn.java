package ru.welsavia.channelone.tv1player.entities;

import java.util.Locale;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/**
 * One stream source the player has used, with the counts kept for statistics.
 */
public class Cdn {

    private final SourceInfo sourceInfo;
    private boolean active;
    private long bandwidth;
    private int bufferingCount;
    private int errorCount;
    private int switchCount;

    public Cdn(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    /**
     * The source's format in lower case: "mpdp", "mpd", "hls" or "unknown".
     */
    public String getVideoType() {
        return sourceInfo.getVideoType().name().toLowerCase(Locale.ROOT);
    }

    public void incrementBuffering() {
        bufferingCount++;
    }

    public void incrementError() {
        errorCount++;
    }

    public void clearBuffering() {
        bufferingCount = 0;
    }

    public void clearError() {
        errorCount = 0;
    }

    public void clearSwitcher() {
        switchCount = 0;
    }
}
