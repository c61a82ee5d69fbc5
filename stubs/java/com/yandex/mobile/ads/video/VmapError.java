/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video;

public class VmapError {
    private final String description;

    public VmapError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
