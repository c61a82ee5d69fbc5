/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video;

import com.yandex.mobile.ads.video.models.vmap.AdBreak;
import java.util.Collections;
import java.util.Map;

public class VastRequestConfiguration {
    private final AdBreak adBreak;
    private final Map<String, String> parameters;

    private VastRequestConfiguration(AdBreak adBreak, Map<String, String> parameters) {
        this.adBreak = adBreak;
        this.parameters = parameters;
    }

    public AdBreak getAdBreak() {
        return adBreak;
    }

    public static class Builder {
        private final AdBreak adBreak;
        private Map<String, String> parameters = Collections.emptyMap();

        public Builder(AdBreak adBreak) {
            this.adBreak = adBreak;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public VastRequestConfiguration build() {
            return new VastRequestConfiguration(adBreak, parameters);
        }
    }
}
