// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2;

import android.content.Context;

/** Chooses the renderers of a player. This player has a fixed set and uses no extensions. */
public class DefaultRenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    /** One of the extension renderer modes, such as {@link #EXTENSION_RENDERER_MODE_OFF}. */
    public @interface ExtensionRendererMode {
    }

    private final Context context;
    private int extensionRendererMode = EXTENSION_RENDERER_MODE_OFF;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory setExtensionRendererMode(@ExtensionRendererMode int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
        return this;
    }
}
