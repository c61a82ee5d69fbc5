/*
 * Holds one schedule entry, returned by ApiService.getCurrentShows or inside each list of
 * getShowsById. It carries the channel, show name, start and end times, description, day and
 * progress. Gson fills the fields by their JSON keys, and the times stay raw strings.
 */
package su.gardatro.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramItem {
    @SerializedName("nameChannel")
    @Expose
    private String nameChannel;
    @SerializedName("nameShow")
    @Expose
    private String nameShow;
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
     * A primitive int, so a missing key leaves it at 0 instead of null.
     */
    @SerializedName("progress")
    @Expose
    private int progress;
    public String getEndTime() {return endTime;}
    public String getNameShow() {return nameShow;}
    public int getProgress() {return progress;}
    public String getStartTime() {return startTime;}
    public String getNameChannel() {return nameChannel;}
    /**
     * description and dayOfWeek have no getters, so this is the only place they are read.
     */
    @Override public String toString() {
        return "CurShow{nameChannel='" + nameChannel + "', nameShow='" + nameShow + "', startTime='" + startTime + "', endTime='" + endTime + "', description='" + description + "', dayOfWeek='" + dayOfWeek + "', progress=" + progress + "}";
    }
}
