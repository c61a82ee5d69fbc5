package ru.valvoro.core

/**
 * A value produced on first request and kept: the producer runs at most once.
 */
class Delayed<T>(private val producer: () -> T) {
    constructor(value: T) : this({ value })

    private val memoized: T by lazy { producer() }

    fun value(): T = memoized
}
