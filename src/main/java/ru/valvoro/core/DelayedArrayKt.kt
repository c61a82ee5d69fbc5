@file:JvmName("DelayedArrayKt")

package ru.valvoro.core

val <E> Collection<E>.delayed: DelayedArray<E, E>
    get() = DelayedArray(this.map { Delayed(it) })
