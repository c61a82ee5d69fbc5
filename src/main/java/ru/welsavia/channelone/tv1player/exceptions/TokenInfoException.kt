/*
 * Exception type subclassing IllegalArgumentException, so it is unchecked and carries only a
 * message.
 */
package ru.welsavia.channelone.tv1player.exceptions

class TokenInfoException(case: String) : IllegalArgumentException(case)
