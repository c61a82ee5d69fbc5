/*
 * Shared timing constants in milliseconds, plus one cookie manager for the whole process that is
 * set up when the class loads.
 */
package ru.welsavia.channelone.tv1player.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class DefaultValues {
    public static final long DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD   = 60 * 1000; // 1 min
    public static final long MIN_RESTRICTIONS_SCHEDULE_PERIOD       = 10 * 1000;  // 10 sec
    public static final int DEFAULT_AD_SCHEDULE_REFRESH_PERIOD      = 20 * 1000;  // 20 sec

    static final CookieManager cookieManager = new CookieManager();

    static {
        // Runs once at class load, before any code can read cookieManager, so every user sees this
        // policy.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
