package ru.welsavia.admodule;

import ru.welsavia.admodule.tracking.AdFoxTrackingType;

/**
 * One ad of an AdManager sequence: its placement and request url, the info loaded for it, and the
 * playback events, which are handed to the manager for tracking.
 */
public class Ad {

    private final int placementType;
    private final String url;
    private final AdManager manager;
    private final int id;
    private AdInfo info;

    private Ad(int placementType, String url, AdManager manager, int id) {
        this.placementType = placementType;
        this.url = url;
        this.manager = manager;
        this.id = id;
    }

    static Ad create(int placementType, String url, AdManager manager, int id) {
        return new Ad(placementType, url, manager, id);
    }

    public String getUrl() {
        return url;
    }

    public AdInfo getInfo() {
        return info;
    }

    void setInfo(AdInfo info) {
        this.info = info;
    }

    public boolean hasAdInfo() {
        return info != null;
    }

    public int getPlacementType() {
        return placementType;
    }

    /**
     * Called by the manager once the info is set: the impressions of the ad are sent.
     */
    void onInfoLoaded() {
        manager.trackEvent(this, AdFoxTrackingType.IMPRESSION.toString());
    }

    public void adStarted() {
        manager.trackEvent(this, AdFoxTrackingType.START.toString());
    }

    public void adFirstQuartilePlayed() {
        manager.trackEvent(this, AdFoxTrackingType.FIRST_QUARTILE.toString());
    }

    public void adMidpointPlayed() {
        manager.trackEvent(this, AdFoxTrackingType.MIDPOINT.toString());
    }

    public void adThirdQuartilePlayed() {
        manager.trackEvent(this, AdFoxTrackingType.THIRD_QUARTILE.toString());
    }

    public void adCompleted() {
        manager.trackAndAdvance(this, AdFoxTrackingType.COMPLETE.toString());
    }

    public void adSkipped() {
        // The additional skip tracking goes first: trackAndAdvance moves the manager to the next ad.
        manager.trackEvent(this, AdFoxTrackingType.SKIP_ADD.toString());
        manager.trackAndAdvance(this, AdFoxTrackingType.SKIP.toString());
    }

    public void adClosed() {
        manager.trackAndAdvance(this, AdFoxTrackingType.CLOSE.toString());
    }

    public void adPaused() {
        manager.trackEvent(this, AdFoxTrackingType.PAUSE.toString());
    }

    public void adResumed() {
        manager.trackEvent(this, AdFoxTrackingType.RESUME.toString());
    }

    public void adMuted() {
        manager.trackEvent(this, AdFoxTrackingType.MUTE.toString());
    }

    public void adUnmuted() {
        manager.trackEvent(this, AdFoxTrackingType.UNMUTE.toString());
    }

    public void adPlayError() {
        manager.onAdError(this);
    }

    /**
     * @param isAdditional true reports the additional click tracking (addClick) instead of
     *                     the VAST ClickTracking
     */
    public void adClickedThrough(boolean isAdditional) {
        manager.onClick(isAdditional);
    }

    /**
     * What was loaded for an ad: a VideoAdInfo, or NoBanner when the server has no ad.
     */
    public interface AdInfo {
        int getType();
    }
}
