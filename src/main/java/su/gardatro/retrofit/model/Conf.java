/*
 * Holds the root object of the configuration JSON, filled by Gson from the serialized names. The
 * list fragment reads the channel list and the program base URL; the other fields are only exposed
 * through getters. Any key absent from the JSON leaves its field null, including the two Boolean
 * wrappers, so unboxing them into a boolean would throw NullPointerException. There are no
 * setters, so only deserialization fills the fields.
 */
package su.gardatro.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Conf {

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
    @SerializedName("main_banner")
    @Expose
    private String mainBanner;
    @SerializedName("main_interstitial")
    @Expose
    private String mainInterstitial;
    @SerializedName("ch_detail_banner")
    @Expose
    private String chDetailBanner;
    @SerializedName("ch_detail_interstitial")
    @Expose
    private String chDetailInterstitial;
    @SerializedName("player_interstitial")
    @Expose
    private String playerInterstitial;
    /**
     * The one field without private access, so same-package code can read it directly.
     */
    @SerializedName("dialogs")
    @Expose
    ArrayList<Dialog> dialogs;
    @SerializedName("tv_program_path")
    @Expose
    private String tvProgramPath;
    @SerializedName("channels")
    @Expose
    private ArrayList<Channel> channels;
    @SerializedName("block_ad_block")
    @Expose
    private Boolean blockAdBlock;
    @SerializedName("print_sign_to_log")
    @Expose
    private Boolean printSignToLog;
    @SerializedName("app_signature")
    @Expose
    private String appSignature;

    /**
     * The getters prefixed adv_ return the ad unit strings stored under the banner and
     * interstitial keys.
     */
    public String adv_ch_detail_banner() {
        return chDetailBanner;
    }

    public String adv_ch_detail_interstitial() {
        return chDetailInterstitial;
    }

    public String adv_main_banner() {
        return mainBanner;
    }

    public String adv_main_interstitial() {
        return mainInterstitial;
    }

    public String adv_player_interstitial() {
        return playerInterstitial;
    }

    public String getApp_signature() {
        return appSignature;
    }

    /**
     * Null when the JSON has no "channels" key; the fragment stores this value as is.
     */
    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public ArrayList<Dialog> getDialogs() {
        return dialogs;
    }

    public Boolean getPrint_sign_to_log() {
        return printSignToLog;
    }

    public String getStatus() {
        return status;
    }

    public String getToast_ch_det() {
        return toastChDet;
    }

    public String getToast_main() {
        return toastMain;
    }

    public String getToast_player() {
        return toastPlayer;
    }

    /**
     * Returns the same field as getTv_program_path below; the list fragment calls this one.
     */
    public String getTvProgramPath() {
        return tvProgramPath;
    }

    public String getTv_program_path() {
        return tvProgramPath;
    }

    /**
     * Returns null, not false, when "block_ad_block" is missing.
     */
    public Boolean isBlock_ad_block() {
        return blockAdBlock;
    }

    /**
     * Prints only five of the fields; ad, signature and flag values are left out.
     */
    @Override
    public String toString() {
        return "Conf{" +
                "status='" + status + '\'' +
                ", toast_main='" + toastMain + '\'' +
                ", dialogs=" + dialogs +
                ", tv_program_path='" + tvProgramPath + '\'' +
                ", channels=" + channels +
                '}';
    }
}
