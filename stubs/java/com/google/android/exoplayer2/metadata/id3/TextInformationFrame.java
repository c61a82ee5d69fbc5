// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

/** An ID3 text information frame. */
public final class TextInformationFrame implements Metadata.Entry {

    public final String id;
    public final String description;
    public final String value;

    public TextInformationFrame(String id, String description, String value) {
        this.id = id;
        this.description = description;
        this.value = value;
    }
}
