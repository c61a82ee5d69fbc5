package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * The settings for the HSS Ad units.
 */
interface HSSAdConfig {
    /**
     * Custom parameters to appended to each request to HSS ad server.
     *
     * Произвольные параметры, которые будут добавлены к каждому запросу в HSS
     */
    val customQueryParams: () -> Map<String, String>
}
