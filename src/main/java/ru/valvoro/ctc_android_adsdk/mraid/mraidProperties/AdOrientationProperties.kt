package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * MRAID orientation properties; toString gives the JavaScript object literal the bridge takes.
 */
class AdOrientationProperties(
    val allowOrientationChange: Boolean,
    val forceOrientation: String
) {
    override fun toString() =
        "{allowOrientationChange: $allowOrientationChange, forceOrientation: '$forceOrientation'}"
}
