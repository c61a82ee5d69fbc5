package ru.welsavia.channelone.tv1player.player;

import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository;
import su.gardatro.R;
import su.gardatro.TestServer;
import su.gardatro.activities.ValvoroPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the restrictions schedule switches the live player to a replacement or a blackout and back. */
@RunWith(RobolectricTestRunner.class)
public class RestrictionsTest {
    private TestServer server;

    // ---- shared by the player-library tests of jobs 14-16 (own port: 8089 is shared by other test classes) ----

    /** A TestServer on a free port answering the live player's whoami, session, streams and (empty) ads. */
    public static TestServer startServer() throws IOException {
        TestServer server = new TestServer();
        server.start(0);
        return server.on("/player/whoami.json", "{\"result\":{\"block_user\":false,\"ip\":\"127.0.0.1\"}}")
                .on("/player/session.json", "{\"s\":\"tok\"}")
                .on("/player/streams.json", "{\"country\":\"RU\",\"hls\":[\"" + url(server, "/media/index.m3u8") + "\"]}")
                .on("/player/ads.json", "{\"result\":{\"preroll\":[],\"midroll\":[],\"pauseroll\":[]}}");
    }

    public static String url(TestServer server, String path) {
        return server.server.url(path).toString();
    }

    /** Serves a remote config (with {@code extra} JSON members) and opens ValvoroPlayer on it, as a channel row does. */
    public static ValvoroPlayer launch(TestServer server, String extra) {
        server.on("/player/config.json", "{\"result\":{\"sdk_config\":{\"api_version\":\"1.0\",\"player_title\":\"Ch\","
                + "\"streams_api_url\":\"" + url(server, "/player/streams.json") + "\",\"streams_api_format\":\"ctc\","
                + "\"ads_api_url\":\"" + url(server, "/player/ads.json") + "\",\"hls_session_url\":\"" + url(server, "/player/session.json") + "\","
                + "\"whoami_urls\":[\"" + url(server, "/player/whoami.json") + "\"],\"src_order\":[\"hls\"]," + extra + "}}}");
        Intent intent = new Intent().putExtra("path", url(server, "/player/config.json"));
        return Robolectric.buildActivity(ValvoroPlayer.class, intent).setup().get();
    }

    public static SimpleExoPlayer exo(ValvoroPlayer activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /** The URI the video player plays, once it is ready and playing; else null. */
    public static String playing(ValvoroPlayer activity) {
        SimpleExoPlayer exo = exo(activity);
        return exo != null && exo.getMediaSource() != null && exo.getPlayWhenReady()
                && exo.getPlaybackState() == Player.STATE_READY ? exo.getMediaSource().getUri().toString() : null;
    }

    /** Moves the clock on by {@code step} seconds at a time (with real pauses for network answers) until the condition holds. */
    public static boolean advanceUntil(int step, BooleanSupplier condition) {
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(step));
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    // ---- job 14 ----

    private static final String WINDOW = "{\"current_ts\":%d,\"restrictions\":[{\"begin_ts\":1700000000,\"end_ts\":1700003600,"
            + "\"broadcasting_allowed\":%s,\"allowed_countries\":%s,\"forbidden_countries\":%s}]}";

    private static String schedule(long now, boolean allowed, String allowedCountries, String forbiddenCountries) {
        return String.format(WINDOW, now, allowed, allowedCountries, forbiddenCountries);
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private ValvoroPlayer launchWithRestrictions(String replacement) {
        return launch(server, "\"restrictions_api_url\":\"" + url(server, "/player/restrictions.json") + "\","
                + "\"restrictions_replacement_url\":\"" + replacement + "\",\"restrictions_period_sec\":10");
    }

    @Test
    public void forbiddenCountryGetsBlackoutMessageUntilTheWindowEnds() {
        String stream = url(server, "/media/index.m3u8") + "?s=tok";
        // Real unix seconds: a window that starts 30 s before "now", forbidding the viewer's country (RU).
        server.on("/player/restrictions.json", schedule(1700000030, true, "[]", "[\"RU\"]"));
        ValvoroPlayer activity = launchWithRestrictions("");
        View message = activity.findViewById(R.id.blackout_default_message);
        assertTrue(TestServer.waitFor(() -> stream.equals(playing(activity))));

        assertTrue(advanceUntil(10, () -> message.getVisibility() == View.VISIBLE));
        assertEquals(null, playing(activity));

        server.on("/player/restrictions.json", schedule(1700003601, true, "[]", "[\"RU\"]"));
        assertTrue(advanceUntil(10, () -> message.getVisibility() == View.GONE && stream.equals(playing(activity))));
    }

    @Test
    public void replacementPlaysWhileRestrictedAndStreamReturnsWhenCountryIsAllowed() {
        String stream = url(server, "/media/index.m3u8") + "?s=tok";
        String replacement = url(server, "/media/replacement.mp4");
        server.on("/player/restrictions.json", schedule(1700000030, true, "[\"UA\"]", "[]"));
        ValvoroPlayer activity = launchWithRestrictions(replacement);
        View message = activity.findViewById(R.id.blackout_default_message);
        assertTrue(advanceUntil(10, () -> replacement.equals(playing(activity))));
        assertEquals(View.GONE, message.getVisibility());

        server.on("/player/restrictions.json", schedule(1700000040, true, "[\"UA\",\"RU\"]", "[]"));
        assertTrue(advanceUntil(10, () -> stream.equals(playing(activity))));
    }

    /** The rules RestrictionsResolver judges a schedule by, and the repository's turn to the next URL after a failure. */
    @Test
    public void resolverRules() throws Exception {
        List<String> calls = new ArrayList<>();
        VideoPlayer.State[] state = {VideoPlayer.State.STARTED};
        RestrictionsListener listener = new RestrictionsListener() {
            @Override
            public VideoPlayer.State getPlayerState() {
                return state[0];
            }

            @Override
            public void startMainVideo() {
                calls.add("main");
                state[0] = VideoPlayer.State.STARTED;
            }

            @Override
            public void startRestriction() {
                calls.add("restriction");
                state[0] = VideoPlayer.State.RESTRICTION;
            }
        };
        // The first URL fails: the repository turns to the second for the next poll.
        RestrictionsRepository repository = RestrictionsRepository.createInstance(
                RetrofitOkHttpClient.getClient(RuntimeEnvironment.getApplication(), 5000, 5000),
                Arrays.asList(url(server, "/down.json"), url(server, "/player/restrictions.json")));
        server.on("/player/restrictions.json", schedule(1700000030, true, "[]", "[]"));
        assertNull(repository.getRestrictionsResult());
        assertEquals(1700000030.0, repository.getRestrictionsResult().getCurrentTs(), 0);
        assertEquals(Arrays.asList("/down.json", "/player/restrictions.json"), server.requests);

        RestrictionsResolver resolver = new RestrictionsResolver(listener, 10000, repository, new GeoInfo("MOW", "RU"));
        String[][] cases = {
                // broadcasting forbidden wins over an allowed country
                {schedule(1700000030, false, "[\"RU\"]", "[]"), "restriction"},
                // no country lists: broadcasting allowed
                {schedule(1700000030, true, "[]", "[]"), "main"},
                // forbidden wins over allowed
                {schedule(1700000030, true, "[\"RU\"]", "[\"RU\"]"), "restriction"},
                // the end of the window is outside it
                {schedule(1700003600, true, "[]", "[\"RU\"]"), "main"},
                // a country in neither list is restricted when an allowed list is given
                {schedule(1700000030, true, "[\"UA\"]", "[]"), "restriction"},
        };
        resolver.startObserveRestrictions();
        for (String[] c : cases) {
            server.on("/player/restrictions.json", c[0]);
            int before = calls.size();
            assertTrue(c[0], advanceUntil(10, () -> calls.size() > before));
            assertEquals(c[0], c[1], calls.get(calls.size() - 1));
        }
        assertEquals(Arrays.asList("restriction", "main", "restriction", "main", "restriction"), calls);
        resolver.stopObserveRestrictions();
    }
}
