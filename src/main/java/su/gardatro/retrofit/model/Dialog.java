/*
 * Holds one dialog entry from the configuration's "dialogs" array, with a title, message, link and
 * show_dialog value, all as strings. Gson fills it from the serialized names; the setters allow
 * changing fields afterwards.
 */
package su.gardatro.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dialog {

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

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    /**
     * show_dialog is kept as the raw string from the JSON, not parsed into a boolean.
     */
    public String getShow_dialog() {
        return showDialog;
    }

    public String getTitle() {
        return title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow_dialog(String show_dialog) {
        this.showDialog = show_dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Dialog{" +
                "show_dialog='" + showDialog + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
