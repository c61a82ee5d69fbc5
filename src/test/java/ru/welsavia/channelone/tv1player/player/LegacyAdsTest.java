/*
 * Drives the ValvoroPlayer activity under Robolectric from a remote channel config served by a
 * local TestServer, and checks how legacy VAST ads are played, tracked, skipped, closed and
 * clicked. play serves the config with the streams, session, whoami and ads urls, puts the
 * /vast.xml url in place of VAST in the ads list, and starts the activity. Each check reads the
 * player's media source url and the ad controls' visibility: the ad is shown when ad.mp4 plays
 * with controls visible, the stream when the live playlist plays without them. Timed UI is moved
 * on with idleFor on the main looper, and tracking GETs are sent only when runTracking is called.
 */
package ru.welsavia.channelone.tv1player.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import ru.welsavia.channelone.tv1player.util.AdInjectionsTest;
import su.gardatro.R;
import su.gardatro.TestServer;
import su.gardatro.activities.ValvoroPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.welsavia.admodule.AdManagerTest.inline;
import static ru.welsavia.admodule.AdManagerTest.restartAdClient;
import static ru.welsavia.admodule.AdManagerTest.runTracking;

/**
 * Legacy ads (job 19) as the app plays them: ValvoroPlayer with a remote config whose ads_api_url
 * lists VAST urls; the default ads engine builds LegacyValvoroTVPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyAdsTest {

    private TestServer server;
    private String u;
    private ValvoroPlayer activity;
    private PlayerView playerView;

    @Before
    public void setUp() throws Exception {
        // Clears the shared ad client so cookies and state from earlier tests do not carry over.
        restartAdClient();
        // Own port: every url the player asks for comes from the config given in "path".
        server = new TestServer();
        server.start(0);
        u = "http://localhost:" + server.server.getPort();
        // Default stream setup: one HLS url and no other formats, session token tok, and an
        // unblocked whoami.
        server.on("/streams.json", "{\"country\":\"RU\",\"geo\":\"MOW\",\"hls\":[\"" + u + "/live/index.m3u8\"],\"mpd\":[],\"mpdp\":[]}")
                .on("/session.json", "{\"s\":\"tok\"}")
                .on("/whoami.json", "{\"result\":{\"block_user\":false,\"ip\":\"127.0.0.1\"}}");
        // Answers every tracking path used by inline(), so the tests can check each ping by its
        // path.
        for (String t : new String[]{"imp", "start", "q1", "skip", "close", "mute", "complete", "click", "addclick"}) {
            server.on("/t/" + t, "");
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * ads is the ads JSON with VAST as a placeholder; a null vastExtensions leaves /vast.xml for
     * the test to set. The config's pauseroll_delay_sec of 1 is what the pause-roll test waits
     * past.
     */
    private void play(String ads, String vastExtensions) {
        server.on("/ch.json", "{\"result\":{\"sdk_config\":{\"api_version\":\"1.0\",\"player_title\":\"Ch\","
                + "\"streams_api_url\":\"" + u + "/streams.json\",\"streams_api_format\":\"ctc\","
                + "\"ads_api_url\":\"" + u + "/ads.json\",\"hls_session_url\":\"" + u + "/session.json\","
                + "\"whoami_urls\":[\"" + u + "/whoami.json\"],\"src_order\":[\"hls\"],\"one_url_play_tries\":1,"
                + "\"pauseroll_delay_sec\":1,\"connect_timeout_sec\":10,\"read_timeout_sec\":10}}}")
                .on("/ads.json", "{\"result\":" + ads.replace("VAST", u + "/vast.xml") + "}");
        if (vastExtensions != null) server.on("/vast.xml", inline(u, vastExtensions));
        // setup() takes the activity through create, start and resume; the path extra points it at
        // the config.
        activity = Robolectric.buildActivity(ValvoroPlayer.class, new Intent(RuntimeEnvironment.getApplication(),
                ValvoroPlayer.class).putExtra("path", u + "/ch.json")).setup().get();
        playerView = activity.findViewById(R.id.player_view);
    }

    /**
     * Gives "" when there is no player or media source yet, so the checks below just return false
     * while polled.
     */
    private String playing() {
        SimpleExoPlayer player = (SimpleExoPlayer) playerView.getPlayer();
        return player == null || player.getMediaSource() == null ? "" : player.getMediaSource().getUri().toString();
    }

    private boolean adShown() {
        return playing().equals(u + "/ad.mp4") && activity.findViewById(R.id.ad_video_controls).getVisibility() == View.VISIBLE;
    }

    private boolean streamPlaying() {
        // startsWith because the HLS url gets the session token, becoming u +
        // /live/index.m3u8?s=tok.
        return playing().startsWith(u + "/live/index.m3u8")
                && activity.findViewById(R.id.ad_video_controls).getVisibility() != View.VISIBLE;
    }

    private static int visibility(View view) {
        return view.getVisibility();
    }

    @Test
    public void preRollPlaysWithItsTrackingThenSkipAfterItsSkipTimeStartsTheLiveStream() {
        // skipTime 00:05 makes the skip button appear after 5000 ms of the ad.
        play("{\"preroll\":[\"VAST\"]}", "<Extension type=\"skipTime\">00:05</Extension>");
        assertTrue(TestServer.waitFor(this::adShown));
        ((SimpleExoPlayer) playerView.getPlayer()).setDuration(10000); // what the media file would tell
        View skip = activity.findViewById(R.id.skipButton);
        // At 3 s the skip button is hidden and the countdown text shows; at 6 s, past the 5 s skip
        // time, the button is visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, visibility(skip));
        assertEquals(View.VISIBLE, visibility(activity.findViewById(R.id.skipText)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, visibility(skip));
        // By now impression, start and firstQuartile are due: a quarter of the 10000 ms duration
        // is 2500 ms, already passed.
        runTracking();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/imp") && server.wasRequested("/t/start")
                && server.wasRequested("/t/q1")));

        // Skipping sends the skip tracker and switches the player to the live stream.
        skip.performClick();
        runTracking();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/skip") && streamPlaying()));
    }

    @Test
    public void linkButtonOpensTheClickThroughAndCloseGoesOnToTheStream() {
        // Robolectric's package manager resolves no activity for an intent unless told to, so the
        // click-through gets a browser to resolve to.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/site"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, info);
        // skipTime2 00:00 gives a close time of zero, so the close and link buttons are visible
        // after one idle second.
        play("{\"preroll\":[\"VAST\"]}", "<Extension type=\"skipTime2\">00:00</Extension>");
        assertTrue(TestServer.waitFor(this::adShown));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View close = activity.findViewById(R.id.closeButton);
        View link = activity.findViewById(R.id.advertLinkButton);
        assertEquals(View.VISIBLE, visibility(close));
        assertEquals(View.VISIBLE, visibility(link));

        // The link opens the click-through as ACTION_VIEW and sends a click tracker, while the ad
        // keeps playing.
        link.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/site", opened.getDataString());
        runTracking();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/click") || server.wasRequested("/t/addclick")));
        assertTrue(adShown());

        // The volume button mutes the ad; closing then sends mute and close trackers, returns to
        // the stream and the volume is back at 1.
        activity.findViewById(R.id.volumeButton).performClick();
        assertEquals(0f, ((SimpleExoPlayer) playerView.getPlayer()).getVolume(), 0f);
        close.performClick();
        runTracking();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/mute") && server.wasRequested("/t/close") && streamPlaying()));
        assertEquals(1f, ((SimpleExoPlayer) playerView.getPlayer()).getVolume(), 0f);
    }

    @Test
    public void noBannerAnswerStartsTheStreamAtOnce() {
        // A 204 from the VAST url gives NoBanner, so the stream starts without any ad shown.
        server.on("/vast.xml", new MockResponse().setResponseCode(204));
        play("{\"preroll\":[\"VAST\"]}", null);
        assertTrue(TestServer.waitFor(this::streamPlaying));
        assertTrue(server.wasRequested("/vast.xml"));
    }

    @Test
    public void pauseRollPlaysOnPlayAfterALongPauseAndGoesBackToTheStreamWhenComplete() throws Exception {
        // No preroll and one pause-roll; "" serves the plain inline ad.
        play("{\"preroll\":[],\"pauseroll\":[\"VAST\"]}", "");
        assertTrue(TestServer.waitFor(this::streamPlaying));
        activity.findViewById(R.id.pauseButton).performClick();
        Thread.sleep(1200); // pauseroll_delay_sec is measured with the wall clock
        // Play after a pause longer than pauseroll_delay_sec shows the pause-roll before the
        // stream.
        activity.findViewById(R.id.playButton).performClick();
        assertTrue(TestServer.waitFor(this::adShown));

        ((SimpleExoPlayer) playerView.getPlayer()).setDuration(2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        runTracking();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/complete") && streamPlaying()));
        assertNotEquals(View.VISIBLE, visibility(activity.findViewById(R.id.ad_video_controls)));
    }

    /** Lets the click-through of inline()'s ad resolve to a browser, as on a device. */
    static void browser() {
        // Same resolve setup as in the link test, for tests that need it before launching.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/site")), info);
    }

    /** How many activities {@code activity} started since the last call. */
    static int startedActivities(Activity activity) {
        int started = 0;
        while (shadowOf(activity).getNextStartedActivity() != null) started++;
        return started;
    }

    /** The link of the slot's last mid-roll, which also closes it (closeAct yes), opens the browser once. */
    @Test
    public void midRollLinkThatClosesTheLastAdOpensTheBrowserOnce() throws Exception {
        // A second server for the RestrictionsTest helpers serves the ads list with one mid-roll
        // and the injection schedule.
        TestServer live = RestrictionsTest.startServer();
        try {
            live.on("/player/ads.json", "{\"result\":{\"preroll\":[],\"midroll\":[\"" + u + "/vast.xml\"],\"pauseroll\":[]}}")
                    // 2023-11-14T22:15:00Z .. 22:15:30Z
                    .on("/player/injections.json", "{\"adverts\":[{\"begin\":1700000100,\"end\":1700000130,\"duration\":30}],\"last_timestamp\":0}");
            // Close time zero and closeAct yes: the ad's close and link controls show at once, and
            // the link also closes the ad.
            server.on("/vast.xml", inline(u, "<Extension type=\"skipTime2\">00:00</Extension><Extension type=\"closeAct\">yes</Extension>"));
            browser();
            activity = RestrictionsTest.launch(live, "\"enable_ad_injections\":true,\"ad_injections_url\":\""
                    + RestrictionsTest.url(live, "/player/injections.json") + "\"");
            playerView = activity.findViewById(R.id.player_view);
            // Waits for playback and for the injection schedule to be fetched before moving the
            // stream time.
            assertTrue(TestServer.waitFor(() -> RestrictionsTest.playing(activity) != null && live.wasRequested("/player/injections.json")));
            // Each step puts the stream time inside the advert window and checks whether the
            // mid-roll ad is shown.
            assertTrue(RestrictionsTest.advanceUntil(1, () -> {
                AdInjectionsTest.streamTime(activity, "2023-11-14T22:15:05.000Z");
                return adShown();
            }));
            // Lets the ad controls appear before the link is clicked.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

            activity.findViewById(R.id.advertLinkButton).performClick();
            // Exactly one activity: closing the last ad through its link must not open the browser
            // a second time.
            assertEquals(1, startedActivities(activity));
        } finally {
            // Stops the second server even when an assertion fails.
            live.stop();
        }
    }
}
