package ru.welsavia.admodule.parse;

/**
 * The "isClickable" extension of a VAST ad (AdFoxExtensionConverter.EXTENSION_TYPE_LINK_CLICKABLE).
 */
public class LinkClickableExtension implements Vast.Ad.Extension {

    final String value;

    public LinkClickableExtension(String value) {
        this.value = value;
    }
}
