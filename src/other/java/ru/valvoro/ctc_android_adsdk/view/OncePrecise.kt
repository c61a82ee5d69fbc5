/*
 * Fires its action only when a reported time lies within delta of targetTime, bounds included. A
 * time that jumps past that window never fires.
 */
package ru.valvoro.ctc_android_adsdk.view

class OncePrecise(private val targetTime: Double, private val delta: Double, private val action: () -> Unit): TrackAction {
    override fun process(time: Double): Boolean {
        // With target 10 and delta 0.5, any time from 9.5 to 10.5 fires. A time of 10.6 returns
        // true and keeps waiting.
        if (targetTime > time + delta || targetTime < time - delta) return true
        action()
        return false
    }
}
