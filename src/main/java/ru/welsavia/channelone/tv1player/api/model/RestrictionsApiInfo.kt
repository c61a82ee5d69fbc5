/*
 * Groups the restriction endpoint URLs with a replacement URL and a refresh period.
 */
package ru.welsavia.channelone.tv1player.api.model

data class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long
) {

    /**
     * True if either the single URL or the URL list is non-empty; the replacement URL and refresh
     * period are not checked.
     */
    val isValid: Boolean
        get() = restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.isNotEmpty()

}
