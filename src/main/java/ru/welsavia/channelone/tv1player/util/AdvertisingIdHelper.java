/*
 * Fetches and caches the Google Play advertising id in a lazily created singleton.
 * setupAdvertisingString starts an AsyncTask that queries Play services in the background, and
 * onPostExecute then stores the result on the main thread. Until that finishes, getAdvertisingId
 * returns null. Afterwards it returns the id, or an empty string when the user limits ad tracking
 * or the lookup fails.
 */
package ru.welsavia.channelone.tv1player.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {

    /**
     * volatile makes double-checked locking in getInstance see a fully built object.
     */
    private static volatile AdvertisingIdHelper instance;

    private String advertisingId = null;

    public static AdvertisingIdHelper getInstance() {
        // Reading the volatile field once into a local variable keeps the common already-created
        // path to a single volatile read.
        AdvertisingIdHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (AdvertisingIdHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdvertisingIdHelper();
                }
            }
        }
        return localInstance;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setupAdvertisingString(Context context) {
        // Only a null value blocks a new lookup. Calls made before the first task finishes each
        // start another task, while a stored empty string stops any further lookups.
        if (advertisingId == null) {
            new AdvertisingIdTask(context).execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AdvertisingIdTask extends AsyncTask<String, Integer, String> {

        private Context context;

        AdvertisingIdTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            AdvertisingIdClient.Info adIdInfo = null;
            try {
                adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                // Limited ad tracking returns an empty string instead of the id.
                if (adIdInfo.isLimitAdTrackingEnabled()) return "";
            } catch (IOException e) {
                Loggi.e("IO_EXCEPTION: ", e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_NOT_AVAILABLE: ", e);
            } catch (GooglePlayServicesRepairableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_REPAIRABLE: ", e);
            } catch (Exception e) {
                Loggi.e("EXCEPTION: ", e);
            }
            // If getAdvertisingIdInfo threw, adIdInfo is still null and the result is an empty
            // string.
            return adIdInfo != null ? adIdInfo.getId() : "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is the only place the field is written.
            advertisingId = result;
        }
    }

}
