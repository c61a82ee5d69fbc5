package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class ConnectionCheckUtils {

    /**
     * Wi-Fi takes priority when both networks are up. A network type the device lacks has no
     * NetworkInfo and counts as down; any exception leaves both flags false, so the result is
     * "unknown".
     */
    public static String checkConnection() {
        boolean wifiActive = false;
        boolean cellActive = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) ValvoroSDK.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            if (connectivityManager != null) {
                // getNetworkInfo returns null when a network type is absent, e.g. no mobile radio.
                NetworkInfo cellInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                cellActive = cellInfo != null && cellInfo.isConnectedOrConnecting();
                wifiActive = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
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
