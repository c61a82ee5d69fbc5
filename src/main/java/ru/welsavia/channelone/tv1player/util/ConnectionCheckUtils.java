package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.net.ConnectivityManager;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class ConnectionCheckUtils {

    /**
     * Wi-Fi takes priority when both networks are up. Any exception, such as a null NetworkInfo on
     * devices without that radio, leaves both flags false, so the result is "unknown".
     */
    public static String checkConnection() {
        boolean wifiActive = false;
        boolean cellActive = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) ValvoroSDK.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            if (connectivityManager != null) {
                // getNetworkInfo can return null when a network type is absent. The resulting
                // NullPointerException is caught below.
                cellActive = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                wifiActive = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            }
        } catch (Exception e) {
            Loggi.e("Check connection error: ", e);
        }

        if (wifiActive) {
            return Connections.WIFI.toString();
        } else if (cellActive) {
            return Connections.CELL.toString();
        } else {
            return Connections.UNKNOWN.toString();
        }
    }

    public enum Connections {
        WIFI("wifi"),
        CELL("cell"),
        UNKNOWN("unknown");

        private final String value;

        Connections(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
