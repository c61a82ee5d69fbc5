/*
 * Holds a device MAC string in a lazily created singleton and can fill it from a background
 * AsyncTask. The task scans network interfaces for the one named wlan0 and renders its hardware
 * address as lowercase hex. onPostExecute then stores that result in the instance's field.
 */
package ru.welsavia.channelone.tv1player.util;

import android.os.AsyncTask;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacAddressHelper {

    private static volatile MacAddressHelper instance;
    private String macAddress;

    public MacAddressHelper() {
        macAddress = "020000000000";
    }

    public static MacAddressHelper getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check skip synchronization
        // once it is set, and the second check inside the lock stops two threads from each
        // creating an instance.
        if (instance == null) {
            synchronized (MacAddressHelper.class) {
                if (instance == null) {
                    instance = new MacAddressHelper();
                }
            }
        }

        return instance;
    }


    public String getMacAddress() {
        return macAddress;
    }

    public void setupMacAddressString() {
        if (macAddress == null) {
            new MacAddressFetchTask().execute();
        }
    }

    private class MacAddressFetchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes
                        // "ff" and byte 10 becomes "a", which is padded below to "0a".
                        String hex = Integer.toHexString(b & 0xFF);
                        if (hex.length() == 1)
                            hex = "0".concat(hex);
                        res1.append(hex);
                    }

                    return res1.toString();
                }
            } catch (Exception ex) {
                Loggi.w("GET_MAC_ERROR", ex);
            }

            // Reached when no interface is named wlan0 or the scan threw.
            return "020000000000";
        }

        @Override
        protected void onPostExecute(String result) {
            macAddress = result;
        }
    }
}
