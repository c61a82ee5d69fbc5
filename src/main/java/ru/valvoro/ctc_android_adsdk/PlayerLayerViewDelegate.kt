package ru.valvoro.ctc_android_adsdk

/**
 * Time arguments are in seconds.
 */
interface PlayerLayerViewDelegate {
    fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double)
    fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double)
    /**
     * Called only when the state actually changes.
     */
    fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState)
    fun playerIsPlaying(player: PlayerLayerView, playing: Boolean)
    fun playerBitrateChanged(player: PlayerLayerView, oldBitrate: Double, newBitrate: Double)
}
