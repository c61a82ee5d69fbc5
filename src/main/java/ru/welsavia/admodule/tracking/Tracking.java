/*
 * Immutable pair of a tracking type and URL with value equality, so equal pairs collapse in hash
 * sets and maps.
 */
package ru.welsavia.admodule.tracking;

public class Tracking {
    private final String type;
    private final String url;

    public Tracking(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Tracking)) return false;

        Tracking tracking = (Tracking) other;

        // Null-safe comparison: two null types match, while a null and a non-null do not.
        if (type != null ? !type.equals(tracking.type) : tracking.type != null) return false;
        return url != null ? url.equals(tracking.url) : tracking.url == null;

    }

    @Override
    public int hashCode() {
        // Null fields count as 0, so two nulls hash to 0, and a null type with a URL hashes to
        // that URL's hash.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Tracking {\n" +
                "mType='" + type + "', \n" +
                "mUrl='" + url + "'\n" +
                '}';
    }
}
