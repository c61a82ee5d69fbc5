/*
 * Fills the inherited bundle with the arguments for the on-demand player fragment: content type,
 * the playlist and the index of the item to start from.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;

public class PlayerVodFragmentBuilder extends BaseFragmentBuilder {

    public void buildBasePlayerFragment(ContentType streamType,
                                        ArrayList<PlayListItem> playList, int currentPlayItem) {
        bundle.putSerializable("arg_content_type", streamType);
        bundle.putSerializable("arg_vod_video_play_list", playList);
        bundle.putInt("arg_vod_video_play_list_position", currentPlayItem);
    }

    /**
     * Uses a different key from the live builder's controls resource. Passing null fails on
     * unboxing to int.
     */
    public void addCustomControlsResource(Integer customControlsResource) {
        if (bundle != null) {
            bundle.putInt("arg_res_vod_controls", customControlsResource);
        }
    }
}
