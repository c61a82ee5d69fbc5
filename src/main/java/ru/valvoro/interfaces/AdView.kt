/*
 * Contract for a view that shows an ad: prepared with data and settings, played, asked for
 * metadata, released, and reporting events to listeners.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.adstate.AdMeta

interface AdView {
    /**
     * data defaults to null, so only the settings are required.
     */
    fun prepare(data: Any? = null, adSettings: AdSettings)
    suspend fun play()
    suspend fun getMeta(): AdMeta?
    fun release()
    val multicast: MulticastDelegate<AdViewListener>
}
