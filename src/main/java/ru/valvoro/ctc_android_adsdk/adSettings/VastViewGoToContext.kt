package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Where the go-to-advertiser tap came from: the link label or the ad area itself.
 */
enum class VastViewGoToContext {
    Label,
    Fullscreen
}
