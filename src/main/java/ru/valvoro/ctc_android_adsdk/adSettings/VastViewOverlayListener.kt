package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Receives button presses from a VastViewOverlay, registered through its setActionListener.
 */
interface VastViewOverlayListener {
    /**
     * Invoked when the "play/pause" button is pressed.
     */
    fun onPlay()

    /**
     * Invoked when the "close ad" button is pressed.
     */
    fun onClose()

    /**
     * Invoked when the ad should be opened up.
     */
    fun onGoto(context: VastViewGoToContext)

    /**
     * Invoked when the "skip ad" button is pressed.
     */
    fun onSkip()
}
