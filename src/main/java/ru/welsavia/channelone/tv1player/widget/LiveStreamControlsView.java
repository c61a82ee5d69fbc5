/*
 * Adds a panel callback to the shared controls. show reports true only when the controls go from
 * not visible to visible, while hide reports false on every call, even when the panel was already
 * hidden.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;

/**
 * Controls for live playback: play/pause, quality and the video preview list
 * (layout layout_live_stream_controls). The panel callback hears when the panel shows and hides.
 */
public class LiveStreamControlsView extends BaseControlsView {

    @Nullable
    private PanelShowCallback callback;

    public LiveStreamControlsView(Context context) {
        super(context);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(@Nullable PanelShowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        // Read before super.show, because once the view and panel are visible this would always be
        // true.
        boolean wasVisible = isVisible();
        super.show();
        if (!wasVisible && callback != null) callback.onPanelShow(true);
    }

    @Override
    public void hide() {
        super.hide();
        if (callback != null) callback.onPanelShow(false);
    }
}
