/*
 * Wraps an ad markup string as a content provider whose view is an MraidView built on first use.
 * Construction rejects markup that has neither "mraid.js" nor "<script", and create turns that
 * rejection into null. getData returns the markup unchanged, while getMeta asks the view for its
 * meta.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta

class MraidContentProvider @Throws(Exception::class) constructor(
    private val initData: String,
    val context: Context)
    :AdContentProvider<MraidView> {

    /**
     * Lazy, so the view is only built when adView or getMeta is first called.
     */
    private val mraidView: MraidView by lazy { MraidView(context) }

    init {
        // Only markup that references mraid.js or carries a script is accepted
        if (!(initData.contains("mraid.js") || initData.contains("<script"))) {
            throw Exception()
        }
    }

    override suspend fun getData(): Deferred<Any> {
        // The deferred is started on GlobalScope, not tied to the caller's scope, and completes
        // with the constructor's string.
        return GlobalScope.async { initData }
    }

    override suspend fun getMeta(): Deferred<AdMeta> = GlobalScope.async { adView().getMeta() }

    override fun adView(): MraidView = mraidView

    companion object {
        /**
         * Any Exception from the constructor, including the markup check, yields null.
         */
        fun create(initData: String, context: Context) : MraidContentProvider? {
            return try {
                MraidContentProvider(initData, context)
            } catch (e: Exception) {
                null
            }
        }
    }
}
