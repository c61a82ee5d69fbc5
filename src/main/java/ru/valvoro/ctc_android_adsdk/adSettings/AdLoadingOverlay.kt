package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * The overlay shown while an ad is loading, made by VastSettings.adLoadingOverlayProducer.
 */
interface AdLoadingOverlay
