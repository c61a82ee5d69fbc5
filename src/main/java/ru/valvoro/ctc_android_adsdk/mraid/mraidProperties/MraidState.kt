package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * The MRAID ad states; the names are the state strings of the MRAID bridge.
 */
enum class MraidState {
    loading,
    default,
    expanded,
    resized,
    hidden
}
