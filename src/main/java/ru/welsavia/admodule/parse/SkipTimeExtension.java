package ru.welsavia.admodule.parse;

/**
 * The "skipTime" extension of a VAST ad (AdFoxExtensionConverter.EXTENSION_TYPE_SKIP_TIME).
 */
public class SkipTimeExtension implements Vast.Ad.Extension {

    final String value;

    public SkipTimeExtension(String value) {
        this.value = value;
    }
}
