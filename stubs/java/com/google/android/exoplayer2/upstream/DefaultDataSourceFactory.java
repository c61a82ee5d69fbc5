// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Makes data sources for local and network URIs; it keeps what it is given. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DefaultBandwidthMeter listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this(context, listener, new DefaultHttpDataSourceFactory(userAgent, listener));
    }

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }
}
