/*
 * Wraps a value in a WeakReference, so it stays collectable.
 */
package ru.valvoro.core

import java.lang.ref.WeakReference

fun <T> weak(t: T): WeakReference<T> = WeakReference(t)
