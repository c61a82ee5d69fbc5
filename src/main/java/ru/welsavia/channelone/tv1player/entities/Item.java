/*
 * Holds the item the player is playing: an id, a title, a SourceInfo for the stream, a link and
 * one list of ad URLs for each position, pre-, post-, mid- and pause-roll. Every field is final
 * and set once in the constructor.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.List;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/**
 * The item the player is playing: its source and the ad URLs of each slot.
 */
public class Item {

    private final int id;
    private final String title;
    private final SourceInfo mediaData;
    private final String link;
    private final List<String> prerollURL;
    private final List<String> postrollURL;
    private final List<String> midrollURL;
    private final List<String> pauseRollURL;

    /**
     * The lists are stored as given, with no copy or check here, so the caller and the item share
     * them and a null list stays null.
     */
    public Item(int id, String title, SourceInfo mediaData, String link, List<String> prerollURL,
                List<String> postrollURL, List<String> midrollURL, List<String> pauseRollURL) {
        this.id = id;
        this.title = title;
        this.mediaData = mediaData;
        this.link = link;
        this.prerollURL = prerollURL;
        this.postrollURL = postrollURL;
        this.midrollURL = midrollURL;
        this.pauseRollURL = pauseRollURL;
    }

    public int getId() {
        return id;
    }

    public SourceInfo getMediaData() {
        return mediaData;
    }

    public List<String> getPrerollURL() {
        return prerollURL;
    }

    public List<String> getPostrollURL() {
        return postrollURL;
    }

    public List<String> getMidrollURL() {
        return midrollURL;
    }

    public List<String> getPauseRollURL() {
        return pauseRollURL;
    }
}
