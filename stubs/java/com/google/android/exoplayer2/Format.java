// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2;

/** The format of one track. */
public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    /** Makes a format; the real library has factory methods, this stand-in one constructor. */
    public Format(String id, int bitrate, int width, int height, String language) {
        this.id = id;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }

    /** A short description such as "id=1, bitrate=1500000, res=1280x720, language=ru". */
    public static String toLogString(Format format) {
        if (format == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(format.id);
        if (format.bitrate != NO_VALUE) {
            builder.append(", bitrate=").append(format.bitrate);
        }
        if (format.width != NO_VALUE && format.height != NO_VALUE) {
            builder.append(", res=").append(format.width).append("x").append(format.height);
        }
        if (format.language != null) {
            builder.append(", language=").append(format.language);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "Format(" + toLogString(this) + ")";
    }
}
