package ru.valvoro.core

import java.lang.ref.WeakReference

/***
 * Мультикаст делегат.
 * Позволяет слушать событие нескольким слушателям.
 * Все слушатели хранятся как [WeakReference].
 */
class MulticastDelegate<T> {
    
    private val delegates: ArrayList<WeakReference<T>> = arrayListOf()
    
    fun addDelegate(delegate: T) {
        delegates.add(weak(delegate))
    }
    
    fun removeDelegate(delegate: T) {
        // Compares by identity, so an equal but different instance is kept.
        delegates.retainAll { it.get() !== delegate }
    }
    
    fun removeAllDelegates() = delegates.clear()
    
    operator fun invoke(invocation: T.() -> Unit) {
        // Dead references are pruned first; one collected after that is skipped.
        delegates.retainAll { it.get() != null }
        delegates.forEach { it.get()?.invocation() }
    }
}
