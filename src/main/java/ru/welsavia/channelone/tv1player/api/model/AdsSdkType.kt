package ru.welsavia.channelone.tv1player.api.model

/**
 * Which ad stack plays the ads: the legacy admodule or the modern ru.valvoro SDK.
 */
enum class AdsSdkType {
    ADS_LEGACY,
    ADS_MODERN
}
