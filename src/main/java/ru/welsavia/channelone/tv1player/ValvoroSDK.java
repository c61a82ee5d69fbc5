package ru.welsavia.channelone.tv1player;

import android.content.Context;

/**
 * Holds the application Context for the player library. The app calls init once, from
 * Application.onCreate, before any player screen is shown.
 */
public class ValvoroSDK {

    private static volatile Context applicationContext;

    private ValvoroSDK() {
    }

    /**
     * Only the application Context of the given one is kept, so no Activity is leaked.
     */
    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The application Context given to init, or null before init.
     */
    public static Context getInstance() {
        return applicationContext;
    }
}
