// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.source.dash.manifest;

/**
 * The manifest of a DASH stream. This player reads no manifest: it only hands one to
 * onTimelineChanged for a DASH source, so listeners can tell a DASH source by it.
 */
public final class DashManifest {
}
