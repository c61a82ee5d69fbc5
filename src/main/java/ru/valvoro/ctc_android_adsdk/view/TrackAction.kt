package ru.valvoro.ctc_android_adsdk.view

/**
 * A handler of the playback position (seconds); it is kept while process returns true.
 */
interface TrackAction {
    fun process(time: Double): Boolean
}
