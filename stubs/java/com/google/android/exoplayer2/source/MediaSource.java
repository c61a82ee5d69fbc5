// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;

import java.util.ArrayList;
import java.util.List;

/** A source of media: it keeps its URI and content type. */
public abstract class MediaSource {

    private final Uri uri;
    private final int type;
    private final List<MediaSourceEventListener> eventListeners = new ArrayList<>();

    protected MediaSource(Uri uri, @C.ContentType int type) {
        this.uri = uri;
        this.type = type;
    }

    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventListeners.add(eventListener);
    }

    public Uri getUri() {
        return uri;
    }

    /** One of {@link C#TYPE_DASH}, {@link C#TYPE_HLS}, {@link C#TYPE_OTHER}. */
    @C.ContentType
    public int getType() {
        return type;
    }
}
