/*
 * Plays the app's "modern" ad engine end to end against a local TestServer that serves the config,
 * stream, session, whoami and ad answers, each with its URL placeholder replaced by the server's
 * base URL. The first test wraps the player fragment's completion callbacks in a recording proxy
 * before the activity starts. It then checks that the two-ad pre-roll pod picks its media, sends
 * its tracking requests, honours the skip delay, and hands over to the live stream only after the
 * skip. The second test swaps in answers for ad injections and a 30 s mid-roll, then moves the
 * stream time to the injection until the mid-roll's start is tracked.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.valvoro.ctc_android_adsdk.view.VASTView;
import ru.welsavia.channelone.tv1player.util.AdInjectionsTest;
import su.gardatro.R;
import su.gardatro.TestServer;
import su.gardatro.activities.ValvoroPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20 through the app: ValvoroPlayer with a remote config whose ads_engine is "modern". */
@RunWith(RobolectricTestRunner.class)
public class ModernAdsTest {
    /**
     * Each %U is replaced by the server's base URL before serving; src_order limits playback to
     * HLS, and with enable_ad_injections false the first test only exercises the pre-roll.
     */
    private static final String CONFIG = "{\"result\":{\"sdk_config\":{\"api_version\":\"1.0\",\"player_title\":\"Ch\","
            + "\"streams_api_url\":\"%U/streams.json\",\"streams_api_format\":\"ctc\",\"ads_api_url\":\"%U/ads.json\","
            + "\"hls_session_url\":\"%U/session.json\",\"whoami_urls\":[\"%U/whoami.json\"],\"src_order\":[\"hls\"],"
            + "\"one_url_play_tries\":1,\"connect_timeout_sec\":10,\"read_timeout_sec\":10,\"cache_stream_sec\":60,"
            + "\"ads_engine\":\"modern\",\"enable_ad_injections\":false,\"show_debug_info\":false}}}";
    // A pod of two ads: the first is played to its end, the second is skipped.
    private static final String POD = "<VAST version=\"3.0\"><Ad id=\"a1\" sequence=\"1\"><InLine><AdSystem>t</AdSystem>"
            + "<Impression>%U/t/imp1</Impression><Creatives><Creative><Linear><Duration>00:00:04</Duration><TrackingEvents>"
            + "<Tracking event=\"start\">%U/t/start</Tracking><Tracking event=\"firstQuartile\">%U/t/q1</Tracking>"
            + "<Tracking event=\"midpoint\">%U/t/q2</Tracking><Tracking event=\"thirdQuartile\">%U/t/q3</Tracking>"
            + "<Tracking event=\"complete\">%U/t/end</Tracking></TrackingEvents><MediaFiles>"
            + "<MediaFile type=\"video/mp4\" bitrate=\"500\">%U/low.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" bitrate=\"1500\">%U/high.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
            + "</InLine></Ad><Ad id=\"a2\" sequence=\"2\"><InLine><AdSystem>t</AdSystem><Impression>%U/t/imp2</Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:10</Duration><TrackingEvents><Tracking event=\"skip\">%U/t/skip</Tracking>"
            + "</TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"500\">%U/ad2.mp4</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives><Extensions><Extension type=\"skipTime\">00:00:01</Extension></Extensions>"
            + "</InLine></Ad></VAST>";

    /**
     * A new server per test instance, started in setUp and stopped in tearDown, so routes
     * registered by one test do not reach another.
     */
    private final TestServer server = new TestServer();
    private String url;

    @Before
    public void setUp() throws Exception {
        // The config names every URL, so the app's own port is not needed.
        server.start(0);
        // Port 0 in start lets the system pick a free port, so the base URL is only known after
        // start and must be built here.
        url = "http://localhost:" + server.server.getPort();
        // Every path the config names gets an answer here; the ads answer lists the pod as the
        // only pre-roll and leaves mid-roll and pause-roll empty.
        server.on("/cfg.json", CONFIG.replace("%U", url)).on("/vast.xml", POD.replace("%U", url))
                .on("/streams.json", "{\"country\":\"RU\",\"geo\":\"MOW\",\"hls\":[\"" + url + "/live/index.m3u8\"],\"mpd\":[],\"mpdp\":[]}")
                .on("/ads.json", "{\"result\":{\"preroll\":[\"" + url + "/vast.xml\"],\"midroll\":[],\"pauseroll\":[]}}")
                .on("/session.json", "{\"s\":\"tok\"}").on("/whoami.json", "{\"result\":{\"block_user\":false,\"ip\":\"127.0.0.1\"}}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Casts without a check, so it only suits a PlayerView whose player is a SimpleExoPlayer.
     */
    private static SimpleExoPlayer player(View root, int id) {
        return (SimpleExoPlayer) ((PlayerView) root.findViewById(id)).getPlayer();
    }

    @Test
    public void modernPreRollPodPlaysInTheAdContainerThenTheStreamStarts() {
        // The config is passed by URL in the "path" extra, so the activity fetches it from the
        // test server like any other endpoint.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvoroPlayer.class).putExtra("path", url + "/cfg.json");
        // Only create runs here: the fragment has to exist for the proxy to be installed, but the
        // rest of the lifecycle must not run before the proxy is in place.
        ActivityController<ValvoroPlayer> controller = Robolectric.buildActivity(ValvoroPlayer.class, intent).create();
        ValvoroPlayer activity = controller.get();
        // Forces the fragment transaction queued during create to run now, so findFragmentById
        // below does not return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        ValvoroTVPlayerFragment fragment = (ValvoroTVPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_container);
        // A concurrent list, so appends made by the proxy and reads made by waitFor conditions
        // need no extra locking.
        List<String> callbacks = new CopyOnWriteArrayList<>();
        CompletionCallbacks original = fragment.completionCallbacks;
        fragment.completionCallbacks = (CompletionCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CompletionCallbacks.class}, (proxy, method, args) -> {
                    callbacks.add(method.getName());
                    // Forwarding to the saved instance keeps the fragment's behaviour unchanged;
                    // the proxy only records each method name first.
                    return method.invoke(original, args);
                });
        // Runs the rest of the lifecycle; from this point on, loading the config and starting the
        // pre-roll go through the recording proxy.
        controller.start().postCreate(null).resume().visible();
        ViewGroup container = activity.findViewById(R.id.vastContainer);

        // The first ad's impression and start requests show the pod has begun, and after that the
        // VAST view is the container's first child.
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/imp1") && server.wasRequested("/t/start")));
        VASTView vast = (VASTView) container.getChildAt(0);
        int playerId = ru.valvoro.ctc_android_adsdk.R.id.playerViewV;
        // Of the first ad's two mp4 files, at bitrates 500 and 1500, the test expects the 1500
        // one, high.mp4.
        assertEquals(url + "/high.mp4", player(vast, playerId).getMediaSource().getUri().toString());
        assertTrue(callbacks.contains("onPreRollStarted"));

        // Gives the first ad player its 4 s length; idling 4.2 s then runs past its end, which
        // fires the quartile and complete tracking and moves on to the second ad.
        player(vast, playerId).setDuration(4000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4200));
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/end") && server.wasRequested("/t/imp2")
                && server.wasRequested("/t/q1") && server.wasRequested("/t/q2") && server.wasRequested("/t/q3")));
        assertEquals(url + "/ad2.mp4", player(vast, playerId).getMediaSource().getUri().toString());
        // The main stream must not start between two ads of one pod.
        assertFalse(callbacks.contains("onStartMainVideo"));

        // The skip button lives in the VAST view, not in the activity layout.
        View skip = vast.findViewById(ru.valvoro.ctc_android_adsdk.R.id.skipAdV);
        assertEquals(View.GONE, skip.getVisibility());
        // The second ad's skipTime extension is 1 s, so the button must still be gone right after
        // the ad starts and visible once 1.2 s have passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        PlayerView streamView = activity.findViewById(R.id.player_view);
        // After the skip the VAST view leaves the container and the stream view gets its own
        // player with a media source; the skip tracking request is checked in the same wait.
        assertTrue(TestServer.waitFor(() -> container.getChildCount() == 0 && streamView.getPlayer() != null
                && ((SimpleExoPlayer) streamView.getPlayer()).getMediaSource() != null && server.wasRequested("/t/skip")));
        // startsWith rather than equals leaves room for a query string after the stream path.
        assertTrue(((SimpleExoPlayer) streamView.getPlayer()).getMediaSource().getUri().toString().startsWith(url + "/live/index.m3u8"));
        assertTrue(callbacks.contains("onStartMainVideo"));
    }

    /** A mid-roll exactly as long as the time left of its injection fits it and plays. */
    @Test
    public void midRollAsLongAsItsSlotPlays() {
        // Registered again after setUp with the same paths; the test relies on these answers
        // replacing the earlier ones, which enables injections and leaves the pre-roll list empty.
        server.on("/cfg.json", CONFIG.replace("%U", url).replace("\"enable_ad_injections\":false",
                        "\"enable_ad_injections\":true,\"ad_injections_url\":\"" + url + "/inj.json\""))
                .on("/ads.json", "{\"result\":{\"preroll\":[],\"midroll\":[\"" + url + "/mid.xml\"],\"pauseroll\":[]}}")
                .on("/mid.xml", "<VAST version=\"3.0\"><Ad id=\"m\"><InLine><AdSystem>t</AdSystem><Creatives><Creative><Linear>"
                        + "<Duration>00:00:30</Duration><TrackingEvents><Tracking event=\"start\">" + url + "/t/mstart</Tracking>"
                        + "</TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"500\">" + url + "/mid.mp4</MediaFile>"
                        + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>")
                // 2023-11-14T22:15:00Z .. 22:15:30Z
                .on("/inj.json", "{\"adverts\":[{\"begin\":1700000100,\"end\":1700000130,\"duration\":30}],\"last_timestamp\":0}");
        // setup runs the whole lifecycle in one go, since this test installs no proxy.
        ValvoroPlayer activity = Robolectric.buildActivity(ValvoroPlayer.class, new Intent(RuntimeEnvironment.getApplication(),
                ValvoroPlayer.class).putExtra("path", url + "/cfg.json")).setup().get();
        // Playback must be ready and the injection schedule fetched before the stream time is
        // moved.
        assertTrue(TestServer.waitFor(() -> RestrictionsTest.playing(activity) != null && server.wasRequested("/inj.json")));

        // The stream is at the injection's start: 30 s are left for the 30 s mid-roll.
        assertTrue(RestrictionsTest.advanceUntil(1, () -> {
            // Sets the stream time again on every try, inside the condition, so every check
            // follows a fresh stream time.
            AdInjectionsTest.streamTime(activity, "2023-11-14T22:15:00.000Z");
            return server.wasRequested("/t/mstart");
        }));
    }
}
