package ru.welsavia.channelone.tv1player.entities;

/**
 * Kind of content the player shows; it travels in the fragment arguments as a Serializable.
 */
public enum ContentType {
    LIVE,
    VOD_NEWS,
    VOD_VIDEO,
    CHANNEL_VIDEO
}
