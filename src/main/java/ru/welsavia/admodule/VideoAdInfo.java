/*
 * Holds one video ad parsed from VAST: media sources, times, click and close settings, and
 * tracking URLs. A wrapper reply yields an instance with wrappedUrl set. append folds each further
 * reply of the chain into it, keeping fields already filled and adding trackings, until an
 * appended reply has no wrapped url. AdManager reads the result through getTrackingsByType and
 * getCloseAct to send tracking and to decide whether a click closes the ad.
 */
package ru.welsavia.admodule;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.admodule.parse.WrappableAdInfo;
import ru.welsavia.admodule.tracking.Tracking;

import static ru.welsavia.admodule.parse.AdFoxVastToVideoAdInfoConvertStrategy.EMPTY_TIME_STATE;

public class VideoAdInfo extends WrappableAdInfo {


    /**
     * Stores every argument as passed, with id kept as adId and adCloseEnum as closeAct. The
     * trackings set is kept, not copied, and later append calls add to it, so it must be
     * modifiable.
     */
    public VideoAdInfo(String id , List<AdSource> adSources, int startTime, int skipTime, String clickThroughUrl, int videoDuration,
                       Set<Tracking> trackings, String wrappedUrl, int closeTime, boolean adControlsAllowed, String linkText, boolean clickable, AdCloseEnum adCloseEnum) {
        adId = id;
        closeAct=adCloseEnum;
        this.adSources = adSources;
        this.clickable = clickable;
        this.skipTime = skipTime;
        this.startTime = startTime;
        this.linkText = linkText;
        this.clickThroughUrl = clickThroughUrl;
        this.videoDuration = videoDuration;
        this.trackings = trackings;
        this.wrappedUrl = wrappedUrl;
        this.closeTime = closeTime;
        this.adControlsAllowed = adControlsAllowed;
    }

    /**
     * Package-private so append can read the trackings of another instance; callers get the live
     * set.
     */
    Set<Tracking> getTrackings() {
        return trackings;
    }

    /**
     * Merges data of a wrapped ad into this one; values already set are kept, and -1 marks an
     * unset time, an empty link text and the default PAUSE close action an unset value.
     */
    @Override
    protected void append(Ad.AdInfo info) throws IllegalArgumentException {
        if(!(info instanceof VideoAdInfo)) {
            throw new IllegalArgumentException("Can't deal with types other than VideoAdInfo!");
        }
        VideoAdInfo videoAdInfo = (VideoAdInfo) info;
        // String fields count as unset when null or empty, so a value already present in the outer
        // reply wins.
        if(adId==null||adId.isEmpty()) adId=videoAdInfo.getId();
        // adControlsAllowed and clickable are always taken from the appended info, so the last
        // reply of the chain decides them.
        adControlsAllowed = videoAdInfo.isAdControlsAllowed();
        if(linkText == null || linkText.isEmpty()) linkText = videoAdInfo.getLinkText();
        // A null close action is replaced as well; YES or NO from an outer reply is kept.
        if(closeAct == null || closeAct == AdCloseEnum.PAUSE) closeAct = videoAdInfo.getCloseAct();
        clickable = videoAdInfo.isClickable();
        // Example: an outer startTime of EMPTY_TIME_STATE and an inner startTime of 5 give 5,
        // while an outer value of 3 would stay 3.
        if(startTime == EMPTY_TIME_STATE) startTime = videoAdInfo.getStartTime();
        if(skipTime == EMPTY_TIME_STATE) skipTime = videoAdInfo.getSkipTime();
        if(closeTime == EMPTY_TIME_STATE) closeTime = videoAdInfo.getCloseTime();
        if(videoDuration == EMPTY_TIME_STATE) videoDuration = videoAdInfo.getVideoDuration();
        if(clickThroughUrl==null||clickThroughUrl.isEmpty()) clickThroughUrl = videoAdInfo.getClickThroughUrl();
        if(adSources==null||adSources.isEmpty()) adSources = videoAdInfo.getAdSources();
        // Trackings from every level are gathered, so impressions and clicks of the wrappers and
        // the inline ad are all sent.
        trackings.addAll(videoAdInfo.getTrackings());
        // While this is a wrapper, its target becomes the appended one's; an appended info without
        // a wrapped url sets it to null and ends the chain.
        if(isWrapper()) wrappedUrl = videoAdInfo.getWrappedUrl();
    }



    private List<AdSource> adSources;
    private String adId;
    private AdCloseEnum closeAct;
    private int startTime;
    private int skipTime;
    private int closeTime;
    private String linkText;
    private String clickThroughUrl;
    private int videoDuration;
    private Set<Tracking> trackings;
    private String wrappedUrl;
    private boolean adControlsAllowed;
    private boolean clickable;


    public List<AdSource> getAdSources() {
        return adSources;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public AdCloseEnum getCloseAct() {
        return closeAct;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public String getId() {
        return adId;
    }

    public String getLinkText() {
        return linkText;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public int getStartTime() {
        return startTime;
    }

    @Override
    public int getType() {
        return 991;
    }

    @NonNull
    public List<Tracking> getTrackingsByType(String type) {
        // Builds a new list on each call by exact string match of the type, and returns an empty
        // list, not null, when none match.
        List<Tracking> trackingsByType = new ArrayList<>();
        for (Tracking tracking : trackings) {
            if (tracking.getType().equals(type)) {
                trackingsByType.add(tracking);
            }
        }
        return trackingsByType;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    @Override
    protected String getWrappedUrl() {
        return wrappedUrl;
    }

    public boolean isAdControlsAllowed() {
        return adControlsAllowed;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    protected boolean isWrapper() {
        // Any non-null wrapped url, even an empty one, makes this a wrapper.
        return wrappedUrl != null;
    }

    @Override
    public String toString() {
        return "VideoAdInfo {" + "\n" +
                "mVideoUrl='" + adSources + "', \n" +
                "mStartTime=" + startTime + ", \n" +
                "mSkipTime=" + skipTime + ", \n" +
                "mCloseTime=" + closeTime + ", \n" +
                "mLinkText=" + linkText + ", \n" +
                "mClickThroughUrl='" + clickThroughUrl + "', \n" +
                "mVideoDuration=" + videoDuration + ", \n" +
                "mTrackings=" + trackings + ", \n" +
                "mWrappedUrl='" + wrappedUrl  + ", \n" +
                "mAdControlsAllowed'" + adControlsAllowed + ", \n" +
                "isClickable'" + isClickable() +"\n"+
                '}';
    }
}
