package ru.welsavia.admodule.parse;

/**
 * The "startTime" extension of a VAST ad (AdFoxExtensionConverter.EXTENSION_TYPE_START_TIME).
 */
public class StartTimeExtension implements Vast.Ad.Extension {

    final String value;

    public StartTimeExtension(String value) {
        this.value = value;
    }
}
