package ru.welsavia.admodule.parse;

/**
 * The "addClick" extension of a VAST ad (AdFoxExtensionConverter.EXTENSION_TYPE_CLICK_ADD_TRACKING):
 * the url of the additional click tracking.
 */
public class ClickAddTrackingExtension implements Vast.Ad.Extension {

    final String value;

    public ClickAddTrackingExtension(String value) {
        this.value = value;
    }
}
