/*
 * Answers device-class questions from the Context that ValvoroSDK.getInstance() returns. The
 * tablet check uses the screen size bucket and the TV check uses the UI mode.
 */
package ru.welsavia.channelone.tv1player.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class DeviceChecker {

    private DeviceChecker() {
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet() {
        // Masking keeps only the size bits of screenLayout, and the size constants rise in order,
        // so >= LARGE covers both large and extra-large.
        int screenSize = ValvoroSDK.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTv() {
        UiModeManager uiModeManager = (UiModeManager) ValvoroSDK.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        // When the UI mode service is missing, the device counts as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
