/*
 * Callbacks for an ad's error, finish and start, each passing the AdView concerned.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

interface AdViewListener {
    fun onAdError(view: AdView)
    fun onAdFinished(view: AdView)
    fun onAdStart(view: AdView)
}
