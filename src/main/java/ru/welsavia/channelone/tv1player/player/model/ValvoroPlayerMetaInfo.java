/*
 * Holds the metadata for one video (URL type, title, duration, link and poster) as a plain mutable
 * bean with no validation or defaults, so unset strings and the URL type stay null and the
 * duration stays 0. toString prints all five fields, and the URL type appears through its
 * lowercase value.
 */
package ru.welsavia.channelone.tv1player.player.model;

public class ValvoroPlayerMetaInfo {

    /**
     * Тип урла: 'live', 'channel', 'vod' или 'dvr'.
     */
    private UrlType urlType;

    /**
     * Название видео
     */
    private String title;

    /**
     * Продолжительность видео
     */
    private long duration;

    /**
     * Ссылка на видео
     */
    private String link;

    /**
     * Ссылка на постер
     */
    private String poster;

    public long getDuration() {
        return duration;
    }

    public String getLink() {
        return link;
    }

    public String getPoster() {
        return poster;
    }

    public String getTitle() {
        return title;
    }

    public UrlType getUrlType() {
        return urlType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlType(UrlType urlType) {
        this.urlType = urlType;
    }

    @Override
    public String toString() {
        return "ValvoroPlayerMetaInfo{" +
                "urlType=" + urlType +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", link='" + link + '\'' +
                ", poster='" + poster + '\'' +
                '}';
    }

    /**
     * Each constant carries the lowercase string from the field's Javadoc, and toString returns
     * that string rather than the constant name, so LIVE prints as "live".
     */
    public enum UrlType {
        LIVE("live"),
        CHANNEL("channel"),
        VOD("vod"),
        DVR("dvr");

        private final String value;

        UrlType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
