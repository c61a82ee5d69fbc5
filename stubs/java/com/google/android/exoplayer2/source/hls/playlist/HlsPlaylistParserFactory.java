// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.source.hls.playlist;

/** Makes HLS playlist parsers. This player parses no playlist, so it asks for none. */
public interface HlsPlaylistParserFactory {
}
