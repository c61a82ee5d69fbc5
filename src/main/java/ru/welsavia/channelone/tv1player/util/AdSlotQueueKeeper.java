package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.welsavia.channelone.tv1player.entities.AdSlot;

/**
 * Keeps two process-wide collections on an enum singleton: a FIFO queue of mid-roll ad slots
 * waiting to play and a list of slots already played. Each collection is created lazily under the
 * instance lock. The add methods go through the same getters, so every caller works on the one
 * shared collection.
 */
public enum AdSlotQueueKeeper {

    INSTANCE;

    private Queue<AdSlot> midRollQueue;
    private List<AdSlot> playedAds;

    public synchronized void addAdSlotToPlayed(AdSlot adSlot) {
        getPlayedAds().add(adSlot);
    }

    public synchronized void addMidRollToQueue(AdSlot adSlot) {
        getMidRollQueue().add(adSlot);
    }

    /**
     * The lazy creation is synchronized, so two threads calling this getter at once share one
     * queue.
     */
    public synchronized Queue<AdSlot> getMidRollQueue() {
        if (midRollQueue == null) {
            midRollQueue = new ConcurrentLinkedQueue<>();
        }
        return midRollQueue;
    }

    public synchronized List<AdSlot> getPlayedAds() {
        if (playedAds == null) {
            playedAds = new ArrayList<>();
        }
        return playedAds;
    }
}
