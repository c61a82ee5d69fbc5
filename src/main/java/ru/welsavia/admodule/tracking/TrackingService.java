/*
 * Sends one tracking request per incoming intent and reports the outcome through an optional
 * PendingIntent. onHandleIntent turns the intent's extras into a TrackingRequest and strips
 * whitespace from the URL. When the URL begins with "http", the request goes through the Retrofit
 * client built with the request's cookie flag and user agent; any other URL is reported as an
 * error at once. A 2xx response is reported as TRACKING_RESULT_OK, and a non-2xx response or a
 * failed call as TRACKING_RESULT_ERROR.
 */
package ru.welsavia.admodule.tracking;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.api.TrackingApi;

public class TrackingService extends IntentService {

    /**
     * Intent extra keys read by TrackingRequest.from; the pending broadcast and cookie flag may be
     * omitted, giving null and false.
     */
    public static final String EXTRA_USER_AGENT = "user_agent";
    public static final String EXTRA_TRACKING_URL = "tracking_url";
    public static final String EXTRA_TRACKING_TYPE = "tracking_type";
    public static final String EXTRA_PENDING_BROADCAST = "pending_broadcast";
    public static final String EXTRA_TRACKING_SEND_COOKIES = "traking_send_cookies";

    /**
     * Result codes passed to the PendingIntent's send so the receiver can tell success from error.
     */
    public static final int TRACKING_RESULT_OK = 660;
    public static final int TRACKING_RESULT_ERROR = 662;

    private static final String logTag = TrackingService.class.getSimpleName();

    public TrackingService() {
        super(TrackingService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android 8.0 the service creates a notification channel and enters the foreground,
        // because a service started with startForegroundService must call startForeground shortly
        // after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            Notification notification = new NotificationCompat.Builder(this, "channel_id")
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            startForeground(1, notification);
        }
    }

    /**
     * The call is enqueued, so this method returns before the response arrives. The result is sent
     * later from the Retrofit callback, which on Android runs on the main thread.
     */
    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (intent != null) {
            final TrackingRequest request = TrackingRequest.from(intent);

            // Both http and https pass this check, and so does a URL that only had leading
            // whitespace, since from removed it.
            if (request.trackedUrl.startsWith("http")) {
                RetrofitXmlClient.getClient(getApplicationContext(), request.sendCookies, request.userAgent)
                        .create(TrackingApi.class)
                        .trackRequest(request.trackedUrl)
                        .enqueue(
                                new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        if (response.isSuccessful()) {
                                            sendResult(request.pendingBroadcast, TRACKING_RESULT_OK);
                                        } else {
                                            sendResult(request.pendingBroadcast, TRACKING_RESULT_ERROR);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        sendResult(request.pendingBroadcast, TRACKING_RESULT_ERROR);
                                    }
                                }
                        );
            } else {
                sendResult(request.pendingBroadcast, TRACKING_RESULT_ERROR);
            }
        }
    }

    /**
     * Fires the broadcast with the result code; a null PendingIntent means no result is wanted,
     * and a canceled one is silently ignored.
     */
    private void sendResult(@Nullable PendingIntent pendingBroadcast, int result) {
        if (pendingBroadcast != null) {
            try {
                pendingBroadcast.send(result);
            } catch (PendingIntent.CanceledException e) {
                /* Nothing */
            }
        }
    }

    private static class TrackingRequest {
        final String userAgent;
        final String trackedUrl;
        final String type;
        final PendingIntent pendingBroadcast;
        final boolean sendCookies;

        private TrackingRequest(String userAgent, String trackedUrl, String type, PendingIntent pendingBroadcast, boolean sendCookies) {
            this.userAgent = userAgent;
            this.trackedUrl = trackedUrl;
            this.type = type;
            this.pendingBroadcast = pendingBroadcast;
            this.sendCookies = sendCookies;
        }

        /**
         * Whitespace anywhere in the URL is removed, including inner spaces and line breaks from
         * XML text, before the scheme check in onHandleIntent.
         */
        static TrackingRequest from(Intent intent) {
            return new TrackingRequest(
                    intent.getStringExtra(EXTRA_USER_AGENT),
                    intent.getStringExtra(EXTRA_TRACKING_URL).replaceAll("\\s", ""),
                    intent.getStringExtra(EXTRA_TRACKING_TYPE),
                    intent.getParcelableExtra(EXTRA_PENDING_BROADCAST),
                    intent.getBooleanExtra(EXTRA_TRACKING_SEND_COOKIES, false)
            );
        }

        @Override
        public String toString() {
            return " type = " + type + ";"
                    + " trackedUrl = " + trackedUrl + ";"
                    + " pendingBroadcast = " + pendingBroadcast + ";"
                    + " sendCookies = " + sendCookies;
        }
    }
}
