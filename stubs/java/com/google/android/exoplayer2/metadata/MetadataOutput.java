// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.metadata;

/** Receives metadata of the stream being played. */
public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
