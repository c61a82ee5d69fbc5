package ru.welsavia.admodule.tracking;

import ru.welsavia.admodule.parse.AdFoxExtensionConverter;

/**
 * The tracking events an ad reports; toString gives the event name used in the VAST (Tracking
 * event attribute, or the extension type for the additional trackings).
 */
public enum AdFoxTrackingType {
    IMPRESSION("impression"),
    ERROR("error"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    MUTE("mute"),
    UNMUTE("unmute"),
    CLOSE("close"),
    SKIP("skip"),
    CLICK_TRACKING("clickTracking"),
    ADD_CLICK(AdFoxExtensionConverter.EXTENSION_TYPE_CLICK_ADD_TRACKING),
    SKIP_ADD(AdFoxExtensionConverter.EXTENSION_TYPE_SKIP_ADD_TRACKING);

    private final String event;

    AdFoxTrackingType(String event) {
        this.event = event;
    }

    /**
     * Whether event is the name of one of these types; other events of a VAST are not kept.
     */
    public static boolean isAllowed(String event) {
        for (AdFoxTrackingType type : values()) {
            if (type.event.equals(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return event;
    }
}
