package ru.valvoro.ctc_android_adsdk.view

/**
 * Told of the overlay's button presses, after the overlay's action listener.
 */
interface OverlayTrackingListener {
    fun trackGoTo()
    fun trackOnClose()
    fun trackOnPlay()
    fun trackOnSkip()
}
