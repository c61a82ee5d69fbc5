package ru.welsavia.admodule.parse;

import java.util.List;

/**
 * The "CustomTracking" extension of a VAST ad: its Tracking children.
 */
public class CustomTrackingExtension implements Vast.Ad.Extension {

    final List<Vast.Ad.Tracking> trackings;

    public CustomTrackingExtension(List<Vast.Ad.Tracking> trackings) {
        this.trackings = trackings;
    }
}
