package ru.welsavia.admodule.parse;

/**
 * The "linkTxt" extension of a VAST ad (AdFoxExtensionConverter.EXTENSION_TYPE_LINK_TEXT).
 */
public class LinkTextExtension implements Vast.Ad.Extension {

    final String value;

    public LinkTextExtension(String value) {
        this.value = value;
    }
}
