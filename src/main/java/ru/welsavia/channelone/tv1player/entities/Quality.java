package ru.welsavia.channelone.tv1player.entities;

import java.io.Serializable;

/**
 * One selectable video quality. Kept by Prefser (through Gson) as the default preset and passed to
 * the quality dialog in a Bundle, hence Serializable.
 */
public class Quality implements Serializable {

    private final String quality;
    private final int height;
    private final int width;
    private long bitrate;
    private final boolean autoQualityEnable;

    public Quality(String quality, int height, int width, long bitrate, boolean autoQualityEnable) {
        this.quality = quality;
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.autoQualityEnable = autoQualityEnable;
    }

    /**
     * The label shown to the user, such as "720p (1465.0 kbs)".
     */
    public String getQuality() {
        return quality;
    }

    /**
     * Bits per second.
     */
    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isAutoQualityEnable() {
        return autoQualityEnable;
    }
}
