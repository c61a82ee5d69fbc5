/*
 * Root object that ApiService.fetchConfig deserializes, holding toast texts, dialog entries, the
 * channel list, a schedule path, two flags and a signature string. Gson sets the fields and
 * callers read them only through getters. Any key missing from the JSON leaves its field null.
 */
package su.gardatro.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("toast_main")
    @Expose
    private String toastMain;
    @SerializedName("toast_ch_det")
    @Expose
    private String toastChDet;
    @SerializedName("toast_player")
    @Expose
    private String toastPlayer;
    /**
     * Unlike the other fields, this one has package-private access, so code in the same package
     * can read it without the getter.
     */
    @SerializedName("dialogs")
    @Expose
    ArrayList<AdItem> dialogs;
    @SerializedName("tv_program_path")
    @Expose
    private String tvProgramPath;
    @SerializedName("channels")
    @Expose
    private ArrayList<Channel> channels;
    /**
     * A boxed Boolean, so a missing key gives null rather than false, and unboxing it without a
     * null check throws.
     */
    @SerializedName("block_ad_block")
    @Expose
    private Boolean blockAdBlock;
    @SerializedName("print_sign_to_log")
    @Expose
    private Boolean printSignToLog;
    @SerializedName("app_signature")
    @Expose
    private String appSignature;

    public String getAppSignature() {return appSignature;}
    public ArrayList<Channel> getChannels() {return channels;}
    public ArrayList<AdItem> getDialogs() {return dialogs;}
    public Boolean getPrintSignToLog() {return printSignToLog;}
    public String getToastChDet() {return toastChDet;}
    public String getToastMain() {return toastMain;}
    public String getToastPlayer() {return toastPlayer;}
    public String getTvProgramPath() {return tvProgramPath;}
    public Boolean getBlockAdBlock() { return blockAdBlock; }

    /**
     * Omits toast_ch_det, toast_player, both flags and the signature; status has no getter, so
     * this is the only place it is read.
     */
    @Override public String toString() {
        return "Conf{status='" + status + "', toast_main='" + toastMain + "', dialogs=" + dialogs + ", tv_program_path='" + tvProgramPath + "', channels=" + channels + "}";
    }
}
