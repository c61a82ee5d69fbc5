package ru.welsavia.channelone.tv1player.entities;

/**
 * A text track offered by the stream.
 */
public class Caption {

    private final String label;
    private final String language;

    public Caption(String label, String language) {
        this.label = label;
        this.language = language;
    }

    public String getLabel() {
        return label;
    }
}
