/*
 * Checked exception that keeps its own message field and returns it from getMessage.
 */
package ru.welsavia.channelone.tv1player.exceptions;

public class CustomException extends Exception {

    private String message;

    public CustomException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
