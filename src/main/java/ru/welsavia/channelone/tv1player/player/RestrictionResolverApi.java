package ru.welsavia.channelone.tv1player.player;

/**
 * Polls the restrictions schedule and switches the player while observing.
 */
public interface RestrictionResolverApi {

    void startObserveRestrictions();

    void stopObserveRestrictions();

    /**
     * The stream time of the frame being played, in milliseconds.
     */
    void setStreamTimeStamp(long currentTimestamp);
}
