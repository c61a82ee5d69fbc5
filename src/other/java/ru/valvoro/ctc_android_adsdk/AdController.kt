/*
 * Declares initialize, refresh and cancel operations for ads, together with the PlayerListener
 * callbacks.
 */
package ru.valvoro.ctc_android_adsdk

import ru.valvoro.interfaces.PlayerListener

interface AdController : PlayerListener {
    @Throws(Exception::class)
    fun initialize(initData: Any, jsonPath: String? = null)
    fun refresh()
    fun cancel()

    companion object
}
