/*
 * Plays a single video advert on top of the base video panel presenter and reports each tracking
 * event to the Ad object. The public start(Context, Ad, ...) picks a source URL matching the saved
 * quality and then calls the base start; the inherited general start always throws instead. The
 * panel's button actions and the inner playback listener both report to the Ad and set shared
 * flags (started, completed, skipped, errored, clickedThrough). pause and stop read those flags to
 * decide whether a paused or closed event is still due. An instance is single-use: stop marks it
 * destroyed, and any later start throws.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.exceptions.CustomException;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;
import ru.welsavia.channelone.tv1player.util.StringUtils;

public class AdVideoPanelPresenter extends VideoPanelPresenter {
    /**
     * Used as the prefix of the IllegalStateException messages thrown by start.
     */
    private static final String TAG2 = "AdVideoPanelPresenter";
    private Context context;
    private AdVideoPanel panel;

    /**
     * The three quartile flags are set once each, strictly in order, by
     * AdPlaybackListener.updateTimeInfo.
     */
    private boolean firstQuartilePlayed = false;
    private boolean midpointPlayed = false;
    private boolean thirdQuartilePlayed = false;
    /**
     * The outcome flags below let pause and stop skip their Ad events once the ad has finished,
     * been skipped, errored or been clicked through.
     */
    private boolean started = false;
    private boolean completed = false;
    private boolean skipped = false;
    private boolean errored = false;
    private boolean clickedThrough = false;
    /**
     * Set only after the base start returns; the empty-URL path leaves it false, but that path
     * calls stop, which sets destroyed.
     */
    private boolean alreadyStarted = false;
    private boolean destroyed = false;

    /**
     * Both are assigned in start; the panel actions and the playback listener read them, so they
     * rely on start having run first.
     */
    private Ad ad;
    private VideoAdInfo adInfo;

    AdVideoPanelPresenter(Context context, AdVideoPanel panel, VideoPlayer player) {
        super(panel, player);

        this.context = context;
        this.panel = panel;

        // Registered once in the constructor, so panel events can reach this presenter before
        // start assigns ad and adInfo.
        panel.setAdvertActionsListener(new AdVideoPanel.AdvertActions() {
            @Override
            public void onClickThrough(boolean fromUser) {
                ad.adClickedThrough(fromUser);
                clickedThrough = true;

                String clickThroughUrl = adInfo.getClickThroughUrl();
                if (clickThroughUrl != null) {
                    if (clickThroughUrl.contains("http://") || clickThroughUrl.contains("https://")) {
                        ((AdCallbacksListener) getCompletionListener()).onClickThrough(clickThroughUrl, adInfo.getCloseAct());
                    }
                }
            }

            @Override
            public void onCloseClick() {
                ad.adClosed();
                skipped = true;

                // skipped is already true when stop runs, so stop does not send a second adClosed
                // after the one reported above.
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onSkipClick() {
                ad.adSkipped();
                skipped = true;

                // The same order as onCloseClick: skipped is set first, so stop sends no adClosed
                // on top of adSkipped.
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onVolumeClick(boolean mute) {
                if (mute) {
                    ad.adMuted();
                } else {
                    ad.adUnmuted();
                }
                // The mute state also goes to the completion listener, so the host sees the same
                // mute state as the Ad tracking.
                getCompletionListener().updateMuteState(mute);
            }
        });
    }

    @Override
    protected VideoPanel.Actions getVideoActionsListener() {
        return super.getVideoActionsListener();
    }

    @Override
    protected VideoPlayerListener getVideoPlayerListener() {
        return new AdPlaybackListener();
    }

    @Override
    public void pause() {
        super.pause();

        // A paused event is sent only while the ad is actually running, not before onStarted or
        // after any terminal outcome.
        if (started && !completed && !skipped && !errored) {
            ad.adPaused();
        }
    }

    @Override
    public void start(Context context, @NonNull SourceInfo videoData, PlaybackPosition playbackPosition, boolean playWhenReady,
                      Callbacks completionListener, @Nullable DrmInfo drmInfo, boolean recreatePlayer, int maxBufferingMs)
            throws IllegalStateException {

        // Always throws, so the ad presenter cannot be started through the general video path.
        throw new IllegalStateException(TAG2);
    }

    public void start(Context context, Ad ad, DrmInfo drmInfo, AdCallbacksListener completionListener) throws IllegalStateException {
        if (destroyed) {
            throw new IllegalStateException(TAG2 + " is destroyed ");
        }

        if (alreadyStarted) {
            throw new IllegalStateException(TAG2 + " already is started ");
        }

        // The Ad's info must be a VideoAdInfo; any other type fails this cast with
        // ClassCastException.
        adInfo = (VideoAdInfo) ad.getInfo();
        this.ad = ad;

        String videoUrl = pickVideoUrl(adInfo.getAdSources());

        //create source info for different video
        SourceInfo sourceInfo = SourceInfo.createDifferentVideoSourceData(videoUrl);

        // The SourceInfo is built before this check and is unused on the empty-URL path, where the
        // error goes to the listener and stop destroys the instance.
        if (StringUtils.isNullOrEmpty(videoUrl)) {
            stop();
            completionListener.onError(new CustomException("Empty or null video URL"));
        } else {
            Loggi.d("video url is: " + videoUrl);
            // Ads always start from an empty position, with the default buffering (-1) and without
            // recreating the player.
            super.start(context, sourceInfo, PlaybackPosition.getEmptyPlaybackPosition(), true, completionListener, drmInfo, false, -1);
            // If super.start throws, this stays false and the instance can still be started again.
            alreadyStarted = true;
        }
    }

    public interface AdCallbacksListener extends Callbacks {
        void onSkipClicked();
        void onClickThrough(String url, AdCloseEnum closeAct);
    }

    @Override
    public void stop() {
        super.stop();

        // stop can be called many times, but only the first call can report adClosed and set
        // destroyed.
        if (!destroyed) {
            // adClosed is reported only if the ad started and ended in no other tracked way.
            if (started && !completed && !skipped && !errored && !clickedThrough) {
                ad.adClosed();
            }

            destroyed = true;
        }
    }

    /**
     * Picks the highest bitrate that does not exceed the saved quality's bitrate. Example: saved
     * 1000 with sources 500, 1200 and 800 gives 800. If no source qualifies, for example all are
     * above the saved bitrate, index 0 is kept and the first source is used. A source with bitrate
     * 0 never beats the initial 0. An empty list gives "".
     */
    private String pickVideoUrl(List<AdSource> adSources){
        Quality savedQuality = QualitySettingHelper.getSavedQuality();
        long bitrateSelected = 0;
        int indexSelected = 0;

        for(AdSource src: adSources){
            if(src.getBitrate() <= savedQuality.getBitrate() && src.getBitrate() > bitrateSelected){
                bitrateSelected = src.getBitrate();
                indexSelected = adSources.indexOf(src);
            }
        }

        String videoUrl = "";
        if(adSources.size() > 0){
            videoUrl = adSources.get(indexSelected).getUrl();
        }

        return videoUrl;
    }

    private void updateLinkButton(int duration, int position) {
        // The link button is shown only for a clickable ad with a non-empty click-through URL,
        // once both the duration and the position have passed the ad's start time.
        if (adInfo.isClickable() && adInfo.getClickThroughUrl() != null
                && !adInfo.getClickThroughUrl().isEmpty() && duration > adInfo.getStartTime()
                && position > adInfo.getStartTime()) {
            String text;
            // An empty link text falls back to the string resource; the text itself is expected to
            // be non-null.
            if (adInfo.getLinkText().isEmpty()) {
                text = context.getString(R.string.video_click_through_button);
            } else {
                text = adInfo.getLinkText();
            }
            panel.showAdvertLinkButton(text, adInfo.isClickable());
        } else {
            panel.hideAdvertLinkButton();
        }
    }

    private void updateLinkFrame(boolean show) {
        if (show) {
            panel.showAdvertLinkFrame();
        } else {
            panel.hideAdvertLinkFrame();
        }
    }

    private float getProgressRatio(int duration, int position) {
        // With duration 0 the float division gives Infinity for a positive position, which passes
        // every threshold, or NaN at position 0, which passes none.
        return (float) position / (float) duration;
    }

    private class AdPlaybackListener extends VideoPanelPresenter.VideoPlayerListener {
        @Override
        public void onError(Exception e) {
            ad.adPlayError();
            // Set so that a later pause or stop does not report paused or closed for an ad that
            // has failed.
            errored = true;
            super.onError(e);
        }

        @Override
        public void onMute(boolean state) {
            super.onMute(state);
            if (state) {
                ad.adMuted();
            } else {
                ad.adUnmuted();
            }
        }

        @Override
        public void onPlaybackComplete() {
            ad.adCompleted();
            // Set before the base completion handling, so a stop called from there sees the ad as
            // completed and does not send adClosed.
            completed = true;
            super.onPlaybackComplete();
        }

        @Override
        public void onResume() {
            super.onResume();
            ad.adResumed();
        }

        @Override
        public void onStarted() {
            super.onStarted();
            ad.adStarted();

            // A skip or close time of 0 makes the button appear at once, without waiting for
            // position updates.
            if (adInfo.isAdControlsAllowed()) panel.showVolumeButton();
            if (adInfo.getSkipTime() == 0) panel.showSkipButton();
            if (adInfo.getCloseTime() == 0) panel.showCloseButton();

            started = true;
        }

        @Override
        public void updateTimeInfo(int duration, int position) {
            super.updateTimeInfo(duration, position);

            // The chain fires at most one quartile per tick, in order. Example: with duration
            // 100000, a first tick at 80000 fires only the first quartile; the midpoint and third
            // quartile fire on the next two ticks.
            if (!firstQuartilePlayed) {
                if (getProgressRatio(duration, position) >= 0.25f) {
                    firstQuartilePlayed = true;
                    ad.adFirstQuartilePlayed();
                }
            } else if (!midpointPlayed) {
                if (getProgressRatio(duration, position) >= 0.5f) {
                    midpointPlayed = true;
                    ad.adMidpointPlayed();
                }
            } else if (!thirdQuartilePlayed) {
                if (getProgressRatio(duration, position) >= 0.75f) {
                    thirdQuartilePlayed = true;
                    ad.adThirdQuartilePlayed();
                }
            }

            updateLinkButton(duration, position);
            // The link frame's visibility follows isClickable on every tick, whatever the
            // position.
            updateLinkFrame(adInfo.isClickable());

            // A countdown is shown only for a positive skip time shorter than the duration, and
            // only when ad controls are allowed.
            if (adInfo.getSkipTime() > 0) {//skip
                if (duration > adInfo.getSkipTime() && adInfo.isAdControlsAllowed()) {
                    panel.showSkipText();
                    panel.setSkipTimeInfo(adInfo.getSkipTime(), position);
                }
            }

            // Once the position passes a non-negative skip time, the countdown is replaced by the
            // skip button; a negative skip time leaves the button hidden.
            if (adInfo.getSkipTime() >= 0) {//skip
                if (position > adInfo.getSkipTime() && adInfo.isAdControlsAllowed()) {
                    panel.showSkipButton();
                    panel.hideSkipText();
                }
            }

            // The close button appears once the position passes a non-negative close time; a
            // negative close time leaves it hidden.
            if (adInfo.getCloseTime() >= 0) {//close
                if (position > adInfo.getCloseTime() && adInfo.isAdControlsAllowed()) {
                    panel.showCloseButton();
                }
            }
        }
    }
}
