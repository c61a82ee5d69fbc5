package ru.welsavia.admodule.parse;

/**
 * The "skipAd" extension of a VAST ad (AdFoxExtensionConverter.EXTENSION_TYPE_SKIP_ADD_TRACKING):
 * the url of the additional skip tracking.
 */
public class SkipAddTrackingExtension implements Vast.Ad.Extension {

    final String value;

    public SkipAddTrackingExtension(String value) {
        this.value = value;
    }
}
