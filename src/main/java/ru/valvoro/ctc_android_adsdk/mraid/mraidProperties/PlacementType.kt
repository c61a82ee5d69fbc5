package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * The MRAID placement types; the names are the strings of the MRAID bridge.
 */
enum class PlacementType {
    inline,
    interstitial
}
