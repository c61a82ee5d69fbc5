/*
 * Contract for supplying an ad's metadata, its data and the view that shows it; each may be null.
 */
package ru.valvoro.interfaces

import android.view.View
import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.adstate.AdMeta

interface AdContentProvider<out T> where T: View, T: AdView{
    suspend fun getMeta(): Deferred<AdMeta>?
    suspend fun getData(): Deferred<Any>?
    fun adView(): T?
}
