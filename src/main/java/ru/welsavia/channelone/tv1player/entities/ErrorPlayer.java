package ru.welsavia.channelone.tv1player.entities;

/**
 * The last playback error: the player library's error type, its message and whether playback
 * stopped because of it.
 */
public class ErrorPlayer {

    private final int type;
    private final String message;
    private final boolean fatal;

    public ErrorPlayer(int type, String message, boolean fatal) {
        this.type = type;
        this.message = message;
        this.fatal = fatal;
    }
}
