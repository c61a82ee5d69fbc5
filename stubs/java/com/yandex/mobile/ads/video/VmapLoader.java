/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yandex.mobile.ads.video.models.vmap.Vmap;

public class VmapLoader {
    private OnVmapLoadedListener listener;

    public VmapLoader(Context context) {
    }

    public void setOnVmapLoadedListener(OnVmapLoadedListener listener) {
        this.listener = listener;
    }

    public void loadVmap(Context context, VmapRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onVmapFailedToLoad(new VmapError(
                        "VMAP for page " + configuration.getPageId() + " not loaded: no Yandex ad service here"));
            }
        });
    }

    public abstract static class OnVmapLoadedListener {
        public abstract void onVmapLoaded(Vmap vmap);

        public abstract void onVmapFailedToLoad(VmapError error);
    }
}
