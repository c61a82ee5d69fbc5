// Stand-in for the video player library com.google.android.exoplayer2: a plain replacement with
// only the members this project calls; it decodes nothing.

package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * A view for a player: a black video surface in an {@link AspectRatioFrameLayout}. It shows no
 * controller.
 */
public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final View surfaceView;
    private Player player;
    private boolean useController = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new View(context);
        surfaceView.setBackgroundColor(Color.BLACK);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }
}
