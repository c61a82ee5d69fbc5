package ru.welsavia.admodule.parse;

/**
 * The "skipTime2" extension of a VAST ad (AdFoxExtensionConverter.EXTENSION_TYPE_CLOSE_TIME).
 */
public class CloseTimeExtension implements Vast.Ad.Extension {

    final String value;

    public CloseTimeExtension(String value) {
        this.value = value;
    }
}
