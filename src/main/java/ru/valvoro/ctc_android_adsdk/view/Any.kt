package ru.valvoro.ctc_android_adsdk.view

/**
 * Passes every position it gets to action and is never finished.
 */
class Any(private val action: (Double) -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        action(time)
        return true
    }
}
