// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.upstream;

/** Reads data. This player reads none, so only the factory type is here. */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
    }
}
