package ru.welsavia.channelone.tv1player.player;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * Size of the system navigation bar of an activity's display: the part of the real display size
 * that the app's usable display size leaves out.
 */
public class SystemUiBarSize {

    private final Activity activity;

    public SystemUiBarSize(Activity activity) {
        this.activity = activity;
    }

    public int getNavigationBarHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point appSize = new Point();
        Point realSize = new Point();
        display.getSize(appSize);
        display.getRealSize(realSize);
        // In landscape the bar can sit at the side; then the heights match and the height is 0.
        return realSize.y - appSize.y;
    }
}
