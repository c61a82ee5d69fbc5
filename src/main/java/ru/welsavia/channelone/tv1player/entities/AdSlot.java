package ru.welsavia.channelone.tv1player.entities;

/**
 * A mid-roll slot on the stream timeline: where it starts and how long it lasts.
 */
public class AdSlot {

    private final long startTime;
    private final double duration;

    public AdSlot(long startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getDuration() {
        return duration;
    }
}
