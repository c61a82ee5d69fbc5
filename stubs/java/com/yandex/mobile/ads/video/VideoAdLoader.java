/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import java.util.List;

public class VideoAdLoader {
    private OnVideoAdLoadedListener listener;

    public VideoAdLoader(Context context) {
    }

    public void setOnVideoAdLoadedListener(OnVideoAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context, VastRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(new VideoAdError(
                        "VAST for ad break " + configuration.getAdBreak().getAdSource().getId()
                                + " not loaded: no Yandex ad service here"));
            }
        });
    }

    public abstract static class OnVideoAdLoadedListener {
        /** Called with the raw VAST text before it is parsed; a hook, nothing to do by default. */
        public void onRawVideoAdLoaded(String rawResponse) {
        }

        public abstract void onVideoAdLoaded(List<VideoAd> videoAds);

        public abstract void onVideoAdFailedToLoad(VideoAdError error);
    }
}
