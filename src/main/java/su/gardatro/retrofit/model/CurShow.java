/*
 * Holds one show entry from the current-shows and shows-by-id responses, filled by Gson with no
 * setters. The list fragment finds a channel's show by comparing getTvShowId with the channel's
 * tv_show_id, then displays the show name and progress.
 */
package su.gardatro.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurShow {

    @SerializedName("nameChannel")
    @Expose
    private String channelName;
    @SerializedName("nameShow")
    @Expose
    private String showName;
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("dayOfWeek")
    @Expose
    private String dayOfWeek;
    /**
     * Defaults to 0 when the key is absent; the value goes straight into ProgressBar.setProgress.
     */
    @SerializedName("progress")
    @Expose
    private int progress;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNameShow() {
        return showName;
    }

    public int getProgress() {
        return progress;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Returns the channel name field, which serves as the key matched against Channel.getTvShowId.
     */
    public String getTvShowId() {
        return channelName;
    }

    @Override
    public String toString() {
        return "CurShow{" +
                "nameChannel='" + channelName + '\'' +
                ", nameShow='" + showName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", description='" + description + '\'' +
                ", dayOfWeek='" + dayOfWeek + '\'' +
                ", progress=" + progress +
                '}';
    }
}
