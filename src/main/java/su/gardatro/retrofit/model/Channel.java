/*
 * Holds one channel entry from the configuration JSON, filled by Gson through the serialized
 * names. The list fragment matches tv_show_id against current shows and reads path and path_dvr to
 * choose which screen a tap opens.
 */
package su.gardatro.retrofit.model;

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
     * JSON key "path_dvr"; the getter and setter use that spelling while the field is pathDvr.
     */
    @SerializedName("path_dvr")
    @Expose
    private String pathDvr;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Compared with CurShow.getTvShowId, which returns that object's nameChannel value.
     */
    @SerializedName("tv_show_id")
    @Expose
    private String tvShowId;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPath_dvr() {
        return pathDvr;
    }

    public String getTvShowId() {
        return tvShowId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPath_dvr(String path_dvr) {
        this.pathDvr = path_dvr;
    }

    public void setTvShowId(String tvShowId) {
        this.tvShowId = tvShowId;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", path_dvr='" + pathDvr + '\'' +
                ", image='" + image + '\'' +
                ", tv_show_id='" + tvShowId + '\'' +
                '}';
    }
}
