/*
 * Robolectric tests of playback statistics. A ValvoroPlayer is launched against a TestServer whose
 * configuration lists tracking URL templates, and the tests read back the request strings the
 * server received. The first test checks placeholder filling, the one session id shared across
 * events, and heartbeat timing as the main looper is advanced. The second checks
 * ConnectionCheckUtils against a shadowed ConnectivityManager. The server and launch helpers are
 * the static ones shared from RestrictionsTest.
 */
package ru.welsavia.channelone.tv1player.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import ru.welsavia.channelone.tv1player.util.ConnectionCheckUtils;
import su.gardatro.TestServer;
import su.gardatro.activities.ValvoroPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.exo;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.launch;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.playing;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.startServer;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.url;

/** Job 16: configured tracking events are requested with their {{…}} placeholders filled; heartbeats by their periods. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Each tracking path answers an empty body, so every tracking request succeeds.
        for (String t : new String[]{"/t/init", "/t/first", "/t/hb", "/t/tns"}) server.on(t, "");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private List<String> sent(String path) {
        // Requests are kept as path plus query, so matching on path + "?" keeps only this
        // endpoint's calls, each with its query.
        return server.requests.stream().filter(r -> r.startsWith(path + "?")).collect(Collectors.toList());
    }

    @Test
    public void eventsAndHeartbeatsAreSentWithPlaceholdersFilled() {
        // The templates mix known placeholders, an unknown {{NOT_KNOWN}} and a lower-case
        // {{event_name}}. Heartbeats are set to every 30 s and TNS heartbeats to every 60 s.
        ValvoroPlayer activity = launch(server, "\"tracking\":{\"events\":{"
                + "\"init_end\":[\"" + url(server, "/t/init") + "?e={{EVENT_NAME}}&os={{USER_OS_NAME}}&sid={{SID}}&x={{NOT_KNOWN}}\"],"
                + "\"first_play_or_ad\":[\"" + url(server, "/t/first") + "?e={{EVENT_NAME}}&sid={{SID}}\"],"
                + "\"heartbeat\":[\"" + url(server, "/t/hb") + "?e={{EVENT_NAME}}&c={{CONTENT_SEC}}&ts={{STREAM_TS}}\"],"
                + "\"heartbeat_tns\":[\"" + url(server, "/t/tns") + "?e={{event_name}}\"]},"
                + "\"heartbeat_period_sec\":30,\"heartbeat_tns_period_sec\":60}");
        String stream = url(server, "/media/index.m3u8") + "?s=tok";
        // One first-play event plus one of each heartbeat at this point shows that the first
        // heartbeats go out when playback starts, not after a period.
        assertTrue(TestServer.waitFor(() -> stream.equals(playing(activity)) && sent("/t/first").size() == 1
                && sent("/t/hb").size() == 1 && sent("/t/tns").size() == 1));
        String init = sent("/t/init").get(0);
        // USER_OS_NAME becomes Android and SID a 36-character UUID, while the unknown placeholder
        // is replaced by nothing, leaving "x=" at the end.
        assertTrue(init, init.matches("/t/init\\?e=init_end&os=Android&sid=[0-9a-f-]{36}&x="));
        // The same session id goes with every event of the player.
        assertEquals(init.replaceAll(".*sid=([^&]*).*", "$1"), sent("/t/first").get(0).replaceAll(".*sid=", ""));
        // The lower-case placeholder is filled just as the upper-case ones are.
        assertEquals("/t/tns?e=heartbeat_tns", sent("/t/tns").get(0));

        // The stream's ID3 time goes into later events, and each heartbeat carries the content seconds counted
        // since the event before it (the counts are cleared on sending).
        exo(activity).emitMetadata(new Metadata(new TextInformationFrame("TDRL", null, "2023-11-14T22:15:05.000Z")));
        // Thirty seconds of looper time makes the second heartbeat due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(TestServer.waitFor(() -> sent("/t/hb").size() == 2));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Another 30 s brings the third heartbeat and, at 60 s, the second TNS heartbeat.
        assertTrue(TestServer.waitFor(() -> sent("/t/hb").size() == 3 && sent("/t/tns").size() == 2));
        for (String heartbeat : sent("/t/hb").subList(1, 3)) {
            // Each later heartbeat may count 29 or 30 content seconds for its 30 s period, and ts
            // is the emitted frame's time in Unix seconds.
            assertTrue(heartbeat, heartbeat.matches("/t/hb\\?e=heartbeat&c=(29|30)&ts=1700000105"));
        }
    }

    /** The connection type of a Wi-Fi-only device (no mobile radio, so no mobile network info). */
    @Test
    public void wifiOnlyDeviceIsOnWifi() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null mobile entry is a device with no mobile radio; the check must cope with it and
        // report wifi from the connected Wi-Fi info.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", ConnectionCheckUtils.checkConnection());
    }
}
