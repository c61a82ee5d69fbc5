/*
 * Unchecked IllegalArgumentException subclass; LiveStreamInfoResolver throws it once its source
 * queue is empty.
 */
package ru.welsavia.channelone.tv1player.exceptions

class EmptyUrlsQueueException(case: String) : IllegalArgumentException(case)
