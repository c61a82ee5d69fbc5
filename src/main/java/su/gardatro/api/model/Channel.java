/*
 * Holds one entry of the configuration's channel list, which Gson fills from the JSON keys; fields
 * are read only through getters, and toString prints every field.
 */
package su.gardatro.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Channel {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("path")
    @Expose
    private String path;
    /**
     * A second path, read from path_dvr and kept apart from path.
     */
    @SerializedName("path_dvr")
    @Expose
    private String pathDvr;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Kept as a String, the same type ApiService.getShowsById takes for its id query.
     */
    @SerializedName("tv_show_id")
    @Expose
    private String tvShowId;

    public String getImage() { return image; }
    public String getName() { return name; }
    public String getPath() { return path; }
    public String getPathDvr() { return pathDvr; }
    public String getTvShowId() { return tvShowId; }
    @Override public String toString() {
        return "Channel{name='" + name + "', path='" + path + "', path_dvr='" + pathDvr + "', image='" + image + "', tv_show_id='" + tvShowId + "'}";
    }
}
