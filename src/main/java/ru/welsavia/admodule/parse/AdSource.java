/*
 * Holds one media file URL with its bitrate; bitrate text that is not a valid long, null included,
 * becomes 0.
 */
package ru.welsavia.admodule.parse;

public class AdSource {
    String url;
    long bitrate;

    public AdSource(String url, String bitrate) {
        this.url = url;
        try {
            this.bitrate = Long.parseLong(bitrate);
        } catch (NumberFormatException e) {
            this.bitrate = 0;
        }
    }

    public long getBitrate() {
        return bitrate;
    }

    public String getUrl() {
        return url;
    }
}
