/*
 * Converts one parsed VAST ad into a VideoAdInfo. convert resets the working fields, then applies
 * the InLine node and afterwards the Wrapper node through applyAdNode. Single values such as link
 * text or click-through are overwritten by later nodes and later extensions, while impression,
 * error, tracking and click URLs accumulate in one set. Times are kept in milliseconds. The fields
 * are working state for one call, so an instance handles one convert at a time.
 */
package ru.welsavia.admodule.parse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;

public class AdFoxVastToVideoAdInfoConvertStrategy implements VastAdConverter.ConvertStrategy<VideoAdInfo> {

    /**
     * Marks a time or duration that was not supplied or could not be parsed.
     */
    public static final int EMPTY_TIME_STATE = -1;

    private List<AdSource> sources;
    private String clickThrough;
    private Set<Tracking> trackings;
    private String adId;
    private String vastAdTagUri;
    private String linkText;
    private int startTime;
    private int skipTime;
    private int closeTime;
    private boolean clickable;
    private boolean controlsEnabled;
    private int duration;
    private AdCloseEnum closeAction;

    /**
     * Sets the defaults used when the ad says nothing: close action PAUSE, empty link text, link
     * and controls enabled, no times, and no click-through or wrapper URI.
     */
    private void reset() {
        sources = new ArrayList<>();
        closeAction = AdCloseEnum.PAUSE;
        linkText = "";
        clickable = true;
        skipTime = EMPTY_TIME_STATE;
        startTime = EMPTY_TIME_STATE;
        closeTime = EMPTY_TIME_STATE;
        clickThrough = null;
        duration = EMPTY_TIME_STATE;
        trackings = new HashSet<>();
        vastAdTagUri = null;
        controlsEnabled = true;
    }

    private boolean parseFlag(final String value) {
        // Only the exact text "1" is true; "true", "0" and null give false.
        return value != null && value.equals("1");
    }

    private void addTrackings(final List<Vast.Ad.Tracking> trackings) {
        if (trackings == null) {
            return;
        }
        for (final Vast.Ad.Tracking tracking : trackings) {
            // Skips null entries, events that AdFoxTrackingType does not allow, and entries
            // without a URL.
            if (tracking == null
                    || !AdFoxTrackingType.isAllowed(tracking.event)
                    || TextUtils.isEmpty(tracking.url)) {
                continue;
            }

            this.trackings.add(new Tracking(tracking.event, tracking.url));
        }
    }

    private void applyExtensions(final List<Vast.Ad.Extension> extensions) {
        if (extensions != null) {
            for (final Vast.Ad.Extension extension : extensions) {
                // Each check is independent, so a later extension of the same kind overwrites the
                // value from an earlier one.
                if (extension instanceof AdCloseActionExtension) {
                    closeAction = ((AdCloseActionExtension) extension).closeAction;
                }
                if (extension instanceof LinkTextExtension) {
                    linkText = ((LinkTextExtension) extension).value;
                }
                if (extension instanceof LinkClickableExtension) {
                    clickable = parseFlag(((LinkClickableExtension) extension).value);
                }
                if (extension instanceof StartTimeExtension) {
                    startTime = parseDuration(((StartTimeExtension) extension).value);
                }
                if (extension instanceof SkipTimeExtension) {
                    skipTime = parseDuration(((SkipTimeExtension) extension).value);
                }
                if (extension instanceof CloseTimeExtension) {
                    closeTime = parseDuration(((CloseTimeExtension) extension).value);
                }
                if (extension instanceof ControlsEnablingExtension) {
                    // Controls stay enabled only when the value equals 1; any other value disables
                    // them.
                    controlsEnabled = ((ControlsEnablingExtension) extension).value == 1;
                }
                if (extension instanceof CustomTrackingExtension) {
                    addExtensionTrackings((CustomTrackingExtension) extension);
                }
                if (extension instanceof SkipAddTrackingExtension) {
                    // The skipAd URL is wrapped as a one-entry tracking list so it passes through
                    // the same filter as custom trackings. It is kept only if "skipAd" is an
                    // allowed event.
                    final Vast.Ad.Tracking tracking = new Vast.Ad.Tracking(AdFoxExtensionConverter.EXTENSION_TYPE_SKIP_ADD_TRACKING, ((SkipAddTrackingExtension) extension).value);
                    final List<Vast.Ad.Tracking> trackings = new ArrayList<>(1);
                    trackings.add(tracking);
                    addExtensionTrackings(new CustomTrackingExtension(trackings));
                }
                if (extension instanceof ClickAddTrackingExtension) {
                    // The same applies here: the URL is kept only if "addClick" passes
                    // AdFoxTrackingType.isAllowed.
                    final Vast.Ad.Tracking tracking = new Vast.Ad.Tracking(AdFoxExtensionConverter.EXTENSION_TYPE_CLICK_ADD_TRACKING, ((ClickAddTrackingExtension) extension).value);
                    final List<Vast.Ad.Tracking> trackings = new ArrayList<>(1);
                    trackings.add(tracking);
                    addExtensionTrackings(new CustomTrackingExtension(trackings));
                }
            }
        }
    }

    private void addMediaFiles(final List<Vast.Ad.Creative.Linear.MediaFile> mediaFiles) {
        if (mediaFiles == null) {
            return;
        }
        for (final Vast.Ad.Creative.Linear.MediaFile mediaFile : mediaFiles) {
            // url and type must be non-null. Only video/mp4 files with a non-blank URL become
            // sources, and the raw bitrate text is handed to AdSource.
            final String url = mediaFile.url.trim();
            if (mediaFile.type.equals("video/mp4") && !TextUtils.isEmpty(url)) {
                sources.add(new AdSource(url, mediaFile.bitrate));
            }
        }
    }

    private void addImpressions(final List<Vast.Ad.Impression> impressions) {
        if (impressions == null) {
            return;
        }
        for (final Vast.Ad.Impression impression : impressions) {
            if (impression == null || TextUtils.isEmpty(impression.url)) {
                continue;
            }

            trackings.add(new Tracking(AdFoxTrackingType.IMPRESSION.toString(), impression.url));
        }
    }

    @Override
    public VideoAdInfo convert(final Vast.Ad ad) {
        // Clears what a previous call left behind.
        reset();
        if (ad != null) {
            adId = ad.id;

            final Vast.Ad.InLine inLine = ad.inLine;
            if (inLine != null) {
                applyAdNode(inLine);
            }

            final Vast.Ad.Wrapper wrapper = ad.wrapper;
            if (wrapper != null) {
                // Applied after InLine, so a wrapper's single values replace the inline ones.
                applyAdNode(wrapper);
                vastAdTagUri = wrapper.VASTAdTagUri;
            }
        }

        return new VideoAdInfo(adId, sources, startTime, skipTime, clickThrough, duration, trackings,
                vastAdTagUri, closeTime, controlsEnabled, linkText, clickable, closeAction);
    }

    private void addError(final String adNodeErrorUrl) {
        if (!TextUtils.isEmpty(adNodeErrorUrl)) {
            trackings.add(new Tracking(AdFoxTrackingType.ERROR.toString(), adNodeErrorUrl));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void applyAdNode(final Vast.Ad.AdBase adBase) {
        addImpressions(adBase.impressions);
        addError(adBase.error);
        applyExtensions(adBase.extensions);

        final List<Vast.Ad.Creative> creatives = adBase.creatives;
        if (creatives != null) {
            // Only the first creative is read. A non-null list must hold at least one entry, or
            // get(0) throws.
            final Vast.Ad.Creative creative = creatives.get(0);
            if (creative != null) {
                final Vast.Ad.Creative.Linear linear = creative.linear;
                if (linear != null) {
                    // Overwritten on each applied node that has a duration. A missing or
                    // unparseable one keeps the earlier value.
                    final int linearDuration = parseDuration(linear.duration);
                    if (linearDuration != EMPTY_TIME_STATE) duration = linearDuration;
                    addTrackings(linear.trackingEvents);
                    applyVideoClicks(linear.videoClicks);
                    addMediaFiles(linear.mediaFiles);
                }
            }
        }
    }

    private void applyVideoClicks(final Vast.Ad.Creative.Linear.VideoClicks videoClicks) {
        if (videoClicks != null) {
            if (!TextUtils.isEmpty(videoClicks.clickThrough)) {
                // An empty click-through leaves an earlier one in place.
                clickThrough = videoClicks.clickThrough;
            }

            final List<Vast.Ad.Creative.Linear.ClickTracking> clickTrackings = videoClicks.clickTrackings;
            if (clickTrackings != null && !clickTrackings.isEmpty()) {
                addClickTrackings(clickTrackings);
            }
        }
    }

    // CustomTracking
    private void addExtensionTrackings(final CustomTrackingExtension trackingExtension) {
        final List<Vast.Ad.Tracking> trackings = trackingExtension.trackings;
        for (final Vast.Ad.Tracking tracking : trackings) {
            if (tracking != null
                    && AdFoxTrackingType.isAllowed(tracking.event)
                    && !TextUtils.isEmpty(tracking.url)) {
                this.trackings.add(new Tracking(tracking.event, tracking.url));
            }
        }
    }

    /**
     * Splits on colons and reads at most the last three parts as seconds, minutes and hours,
     * returning milliseconds. "00:01:30" gives 30000 + 60000 + 0 = 90000, and "45" gives 45000. In
     * "1:02:03:04" the leading "1" is ignored. A part that is not a plain integer, such as
     * "05.000", makes parseInt throw, and the result is EMPTY_TIME_STATE.
     */
    private int parseDuration(final String duration) {
        try {
            if (duration != null) {
                int result = 0;

                final String[] units = duration.trim().split(":"); // hours, minutes, seconds
                final int len = units.length - 1;
                // i counts down from the last index, and the break stops early when there are
                // fewer than three parts.
                for (int i = len; i > len - 3; i--) {
                    if (i < 0) {
                        break;
                    }
                    // Each part is worth 60 to the power of its distance from the end (1, 60 or
                    // 3600 seconds), times 1000.
                    result += Integer.parseInt(units[i]) * (int) Math.pow(60, len - i) * 1000;
                }
                return result;
            } else {
                return EMPTY_TIME_STATE;
            }
        } catch (Exception e) {
            return EMPTY_TIME_STATE;
        }
    }

    private void addClickTrackings(final List<Vast.Ad.Creative.Linear.ClickTracking> clickTrackings) {
        for (final Vast.Ad.Creative.Linear.ClickTracking tracking : clickTrackings) {
            if (tracking != null && !TextUtils.isEmpty(tracking.url)) {
                // Click URLs are stored under the CLICK_TRACKING type.
                trackings.add(new Tracking(AdFoxTrackingType.CLICK_TRACKING.toString(), tracking.url));
            }
        }
    }

}
