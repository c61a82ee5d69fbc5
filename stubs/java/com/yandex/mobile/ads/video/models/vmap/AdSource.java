/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video.models.vmap;

public class AdSource {
    private final String id;

    public AdSource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
