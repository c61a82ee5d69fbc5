/*
 * Serializable, mutable pair of a window index and a millisecond offset. A -1 in either field is
 * the empty marker: getEmptyPlaybackPosition and clearPosition set it, and isEmpty tests for it.
 */
package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

public final class PlaybackPosition implements Serializable {

    private int windowIndex;
    private long positionMs;

    public PlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public static PlaybackPosition getEmptyPlaybackPosition() {
        return new PlaybackPosition(-1, -1);
    }

    public void clearPosition() {
        this.positionMs = -1;
        this.windowIndex = -1;
    }

    public void setPlaybackPosition(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public void setPositionMs(long positionMs) {
        this.positionMs = positionMs;
    }

    /**
     * No lower bound is kept: 1000 minus 1001 gives -1, which isEmpty then reports as empty, while
     * other negative results are not treated as empty.
     */
    public void subtractPosition(long diff) {
        this.positionMs -= diff;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    @Override
    public String toString() {
        return "PlaybackPosition{" +
                "windowIndex=" + windowIndex +
                ", positionMs=" + positionMs +
                '}';
    }

    public boolean isEmpty() {
        // Either field at -1 counts, so (3, -1) is empty even though the window index is valid.
        return (positionMs == -1 || windowIndex == -1);
    }
}
