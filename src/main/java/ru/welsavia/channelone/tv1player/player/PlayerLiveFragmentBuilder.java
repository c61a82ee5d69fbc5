/*
 * Fills the inherited bundle with the arguments for the live-stream player fragment, each under
 * its own fixed string key. The caller calls buildBasePlayerFragment for content type, title, API
 * URLs and format, and then, as needed, the remote config, source order, retry limit, ad SDK type,
 * panel playlist, controls layout and ad-injection schedule. Every add method skips its write when
 * bundle is null.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.api.model.AdsSdkType;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

public class PlayerLiveFragmentBuilder extends BaseFragmentBuilder {

    public void addSrcOrder(ArrayList<VideoType> srcOrderList) {
        if (bundle != null) {
            bundle.putSerializable("arg_src_order", srcOrderList);
        }
    }

    public void addUrlMaxTries(int urlMaxTries) {
        if (bundle != null) {
            bundle.putInt("arg_url_max_tries", urlMaxTries);
        }
    }

    public void addAdSdkType(AdsSdkType adsSdkType) {
        if (bundle != null) {
            bundle.putSerializable("arg_as_sdk_type", adsSdkType);
        }
    }

    public void addPanelVideoList(ArrayList<PlayListItem> playList) {
        if (bundle != null) {
            bundle.putSerializable("arg_panel_video_play_list", playList);
        }
    }

    /**
     * Unlike the add methods, this writes without a null check, so bundle must already exist. The
     * title goes in through putSerializable even though it is a String.
     */
    public void buildBasePlayerFragment(ContentType streamType, String title, String apiUrl,
                                        String apiAdUrl, String apiHlsUrl, ApiFormat apiFormat) {
        bundle.putSerializable("arg_content_type", streamType);
        bundle.putSerializable("arg_video_title", title);
        bundle.putString("arg_api_url", apiUrl);
        bundle.putString("arg_api_ad_url", apiAdUrl);
        bundle.putString("arg_api_hls_url", apiHlsUrl);
        bundle.putSerializable("arg_api_format", apiFormat);
    }

    /**
     * Also unguarded, so it needs a non-null bundle.
     */
    public void buildWithRemoteConfig(String remoteConfigUrl) {
        bundle.putString("arg_remote_config_url", remoteConfigUrl);
    }

    /**
     * The Integer is unboxed for putInt, so passing null fails instead of leaving the key unset.
     */
    public void addCustomControlsResource(Integer customControlsResource) {
        if (bundle != null) {
            bundle.putInt("arg_res_live_stream_controls", customControlsResource);
        }
    }

    /**
     * The three values are written together, so a schedule URL and refresh period are stored even
     * when isUsingAdInjections is false.
     */
    public void addAdInjections(boolean isUsingAdInjections, String adSchedule, int adScheduleRefreshPeriod) {
        if (bundle != null) {
            bundle.putBoolean("arg_using_ad_injections", isUsingAdInjections);
            bundle.putString("arg_api_ad_schedule_url", adSchedule);
            bundle.putInt("arg_ad_schedule_refresh_period", adScheduleRefreshPeriod);
        }
    }
}
