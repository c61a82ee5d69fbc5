package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup

/**
 * The settings for the VAST ad units.
 */
interface VastSettings : AdSettings {
    /**
     * Media types supported for VAST creative.
     *
     * Медиатипы, которые поддерживаются в VAST-креативах.
     */
    val fileTypes: Array<String>

    /**
     * Listener for VAST parsing status
     *
     * Интерфейс для получения информации о статусе обработки VAST-креативов
     */
    val vastProcessingListener: VastProcessingListener?

    /**
     * The function it returns will be called each time new instance of the overlay for video ads will be required.
     */
    val vastViewOverlayProducer: (() -> VastViewOverlay)?

    /**
     * The function it returns will be called each time new instance of the overlay for ad loading will be required.
     */
    val adLoadingOverlayProducer: (() -> AdLoadingOverlay)?
    override val inlineView: () -> ViewGroup
}
