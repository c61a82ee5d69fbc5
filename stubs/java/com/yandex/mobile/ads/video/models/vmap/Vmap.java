/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video.models.vmap;

import java.util.List;

public class Vmap {
    private final List<AdBreak> adBreaks;

    public Vmap(List<AdBreak> adBreaks) {
        this.adBreaks = adBreaks;
    }

    public List<AdBreak> getAdBreaks() {
        return adBreaks;
    }
}
