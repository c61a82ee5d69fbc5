package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Controls for VOD playback: play/pause, previous/next playlist item, seek bar with times and
 * quality (layout layout_vod_video_controls).
 */
public class VodVideoControlsView extends BaseControlsView {

    public VodVideoControlsView(Context context) {
        super(context);
    }

    public VodVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
