package ru.welsavia.admodule;

/**
 * Results of the ad requests of an AdManager.
 */
public interface AdManagerListener {

    /**
     * The info of the ad is set: a VideoAdInfo or NoBanner.
     */
    void onAdLoaded(Ad ad);

    void onAdError(Ad ad, Throwable t);
}
