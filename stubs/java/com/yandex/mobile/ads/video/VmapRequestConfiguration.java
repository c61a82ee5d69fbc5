/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video;

public class VmapRequestConfiguration {
    private final String pageId;

    private VmapRequestConfiguration(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public static class Builder {
        private final String pageId;

        public Builder(String pageId) {
            this.pageId = pageId;
        }

        public VmapRequestConfiguration build() {
            return new VmapRequestConfiguration(pageId);
        }
    }
}
