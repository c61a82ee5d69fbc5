/*
 * Runs its action once time reaches targetTime. For example, with target 5.0, a time of 4.9
 * returns true to keep waiting, and 5.2 fires and returns false.
 */
package ru.valvoro.ctc_android_adsdk.view

class Once(private val targetTime: Double, private val action: () -> Unit): TrackAction {
    override fun process(time: Double): Boolean {
        if (time < targetTime) return true
        action()
        return false
    }
}
