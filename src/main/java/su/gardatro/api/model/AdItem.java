/*
 * Holds one dialog entry from the configuration's dialogs list, which Gson fills by the serialized
 * JSON keys; it exposes only getters, plus a toString that prints all four fields.
 */
package su.gardatro.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdItem {
    /**
     * Kept as the raw JSON string and not parsed into a boolean here.
     */
    @SerializedName("show_dialog")
    @Expose
    private String showDialog;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("link")
    @Expose
    private String link;

    public String getLink() {return link;}
    public String getMessage() {return message;}
    public String getShowDialog() {return showDialog;}
    public String getTitle() {return title;}

    @Override public String toString() {
        return "Dialog{show_dialog='" + showDialog + "', title='" + title + "', message='" + message + "', link='" + link + "'}";
    }
}
