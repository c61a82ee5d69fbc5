package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

/**
 * Holds the fragment arguments that the live and VOD builders fill, the settings both share, and
 * builds the player fragment from them.
 */
public class BaseFragmentBuilder {

    protected Bundle bundle = new Bundle();

    /**
     * Whether the exit button of an error dialog (and cancelling it) closes the activity.
     */
    public void addCloseActivityWhenNegative(boolean closeActivity) {
        bundle.putBoolean("close_activity_when_negative", closeActivity);
    }

    public void addCustomAdControlsResource(int customAdControlsResource) {
        bundle.putInt("arg_res_ad_controls", customAdControlsResource);
    }

    public void addConnectTimeout(int connectTimeoutMs) {
        bundle.putInt("arg_connect_timeout", connectTimeoutMs);
    }

    public void addReadTimeout(int readTimeoutMs) {
        bundle.putInt("arg_read_timeout", readTimeoutMs);
    }

    public void addAdSendCookies(boolean adSendCookies) {
        bundle.putBoolean("arg_ad_send_cookies", adSendCookies);
    }

    public void addAdfoxGetIdUrl(String adfoxGetIdUrl) {
        bundle.putString("arg_adfox_getid_url", adfoxGetIdUrl);
    }

    public void addAutoPlaybackAfterResume(boolean autoPlaybackAfterResume) {
        bundle.putBoolean("arg_auto_playback_after_resume", autoPlaybackAfterResume);
    }

    public void addPauseRollDelay(int pauseRollDelayMs) {
        bundle.putInt("arg_pauseroll_delay", pauseRollDelayMs);
    }

    public void addUserAgent(String userAgent) {
        bundle.putString("arg_user_agent", userAgent);
    }

    public void addApiSecureUrl(String apiSecureUrl) {
        bundle.putString("arg_api_secure_url", apiSecureUrl);
    }

    public ValvoroTVPlayerFragment build() {
        return ValvoroTVPlayerFragment.newInstance(bundle);
    }
}
