package ru.welsavia.admodule;

/**
 * The info of an ad whose request answered without a banner (a VAST without a version).
 */
public class NoBanner implements Ad.AdInfo {

    @Override
    public int getType() {
        // 992 is the type id of an empty banner; VideoAdInfo reports 991.
        return 992;
    }
}
