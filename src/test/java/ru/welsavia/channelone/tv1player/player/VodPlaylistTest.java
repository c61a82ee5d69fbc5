/*
 * Robolectric tests of the player fragment as a host app uses it. A builder configures a
 * ValvoroTVPlayerFragment, which is added to an AppCompatActivity, while a TestServer on a local
 * port answers roll, stream and session requests. Tests reach the current SimpleExoPlayer through
 * the playing helper and drive it with simulated errors, durations, metadata and idle time. They
 * then check the path being played, control visibility, the requests the server saw and the
 * activity's state. The server starts before each test and stops after it, and the four roll paths
 * answer 204 unless a test maps other paths.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import su.gardatro.TestServer;

import static ru.welsavia.channelone.tv1player.player.PlayerControlsTest.idle;
import static ru.welsavia.channelone.tv1player.player.PlayerControlsTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.welsavia.admodule.AdManagerTest.inline;

/** Job 17 (and the VOD panel of job 12): the fragment built by PlayerVodFragmentBuilder in an activity. */
@RunWith(RobolectricTestRunner.class)
public class VodPlaylistTest {
    private final TestServer server = new TestServer();
    private String url;
    private AppCompatActivity activity;
    /**
     * Kept in a field because the proxy listener built in start calls skipNext and skipPrevious on
     * it.
     */
    private ValvoroTVPlayerFragment fragment;
    /** What the panel callbacks heard: items tapped, panel shown (true) or hidden (false). */
    private final List<Object> panelEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and url is built from the port it got.
        server.start(0);
        url = "http://localhost:" + server.server.getPort();
        // A 204 has no body, so these rolls come back without an ad; tests that need a real ad map
        // other paths such as /ad.xml.
        for (String roll : new String[]{"/pre.xml", "/pre2.xml", "/pause.xml", "/post.xml"}) {
            server.on(roll, new MockResponse().setResponseCode(204));
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private PlayListItem item(int id, List<String> pre, List<String> pause, List<String> post) {
        // Each item gets three URLs under /v<id>, used by the tests as the HLS, plain MPD and DRM
        // MPD sources.
        String base = url + "/v" + id;
        // The roll lists go in as pre, post, pause, although this helper's parameters are ordered
        // pre, pause, post.
        return new PlayListItem(id, base + "/index.m3u8", base + "/index.mpd", base + "/drm.mpd",
                pre, post, pause, PlaybackPosition.getEmptyPlaybackPosition());
    }

    /** Adds the built fragment to an activity; the host's listener skips on next and previous, as a client does. */
    private SimpleExoPlayer start(BaseFragmentBuilder builder) {
        // setup() brings the activity up fully, so the fragment can be committed straight away.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = builder.build();
        fragment.setPanelCallback(panelEvents::add);
        fragment.setPanelShowCallback(panelEvents::add);
        // The proxy handles only onSkipNext and onSkipPrevious by calling back into the fragment,
        // and returns null for every other method.
        fragment.setValvoroTVPlayerListener((ValvoroTVPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ValvoroTVPlayerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSkipNext")) fragment.skipNext();
                    if (method.getName().equals("onSkipPrevious")) fragment.skipPrevious();
                    return null;
                }));
        // commitNow adds the fragment synchronously, so playing can find its player at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return playing(activity);
    }

    private SimpleExoPlayer startVod(PlayListItem... items) {
        PlayerVodFragmentBuilder builder = new PlayerVodFragmentBuilder();
        // The last argument, 0, starts at the first item.
        builder.buildBasePlayerFragment(ContentType.VOD_VIDEO, new ArrayList<>(Arrays.asList(items)), 0);
        // A pause longer than this 1000 ms delay asks for the pause-roll on resume, which
        // rollsAreAskedFromTheItemUrls relies on with its 1100 ms sleep.
        builder.addPauseRollDelay(1000);
        return start(builder);
    }

    private static String played(SimpleExoPlayer exo) {
        // Only the path is compared, since the host and port differ between runs.
        return exo.getMediaSource().getUri().getPath();
    }

    private View control(int id) {
        // The lookup is scoped to vod_video_controls, so the VOD panel's control with that id is
        // found.
        return activity.findViewById(R.id.vod_video_controls).findViewById(id);
    }

    /** Lets the item play to its end. */
    private void playToEnd(SimpleExoPlayer exo) {
        // The duration is set 5 s past the current position and 5.1 s is idled, so the position
        // passes the end by 100 ms and end-of-item handling runs.
        exo.setDuration(exo.getCurrentPosition() + 5000);
        idle(5100);
    }

    @Test
    public void playsTheSecondItemAfterTheFirstEndsAndOnNextAndTheFirstAgainOnPrevious() {
        SimpleExoPlayer exo = startVod(item(1, null, null, null), item(2, null, null, null));
        // drm.mpd is the first source tried for an item.
        assertEquals("/v1/drm.mpd", played(exo));
        // On the first of two items previous is hidden and next shown; on the last item it is the
        // other way round.
        assertEquals(View.GONE, control(R.id.previousButton).getVisibility());
        assertEquals(View.VISIBLE, control(R.id.nextButton).getVisibility());

        control(R.id.nextButton).performClick();
        exo = playing(activity);
        assertEquals("/v2/drm.mpd", played(exo));
        assertEquals(2, fragment.getPlayedVideo().getmVideoId());
        assertEquals(View.VISIBLE, control(R.id.previousButton).getVisibility());
        assertEquals(View.GONE, control(R.id.nextButton).getVisibility());

        control(R.id.previousButton).performClick();
        exo = playing(activity);
        assertEquals("/v1/drm.mpd", played(exo));
        assertEquals(View.GONE, control(R.id.previousButton).getVisibility());

        // An item that ends moves on to the next, as a tap on next does, and once the last item
        // ends the activity finishes.
        playToEnd(exo);
        exo = playing(activity);
        assertEquals("/v2/drm.mpd", played(exo));
        playToEnd(exo);
        assertTrue("the activity closes after the last item", activity.isFinishing());
    }

    /** A failing source is tried 6 times in all, then the next: DRM MPD, plain MPD, HLS. */
    @Test
    public void failingSourceFallsBackToThePlainMpdThenHls() {
        SimpleExoPlayer exo = startVod(item(1, null, null, null));
        List<String> played = new ArrayList<>();
        // There are 12 errors in all. Entries 0-5 record drm.mpd and entries 6-11 record
        // index.mpd, so each source gets six tries, and the player after the twelfth error plays
        // index.m3u8.
        for (int error = 0; error < 12; error++) {
            played.add(played(exo));
            exo.simulateError(ExoPlaybackException.createForSource(new IOException("404")));
            exo = playing(activity);
        }
        assertEquals(Arrays.asList("/v1/drm.mpd", "/v1/index.mpd"), Arrays.asList(played.get(5), played.get(6)));
        assertEquals("/v1/index.mpd", played.get(11));
        assertEquals("/v1/index.m3u8", played(exo));
    }

    /** Job 12 on the VOD panel. */
    @Test
    public void seekBarMovesThePlayer() {
        SimpleExoPlayer exo = startVod(item(1, null, null, null));
        exo.setDuration(60000);
        idle(1000);
        SeekBar seekBar = (SeekBar) control(R.id.seekBar);
        assertEquals(60000, seekBar.getMax());
        // x is 75% of the way across the track inside the padding, so a tap there maps to 0.75 of
        // the 60,000 max, which is 45,000 ms, checked within a 1,000 ms tolerance.
        float x = seekBar.getPaddingLeft() + 0.75f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, make a tap that moves the bar's progress
        // and through it the player.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(45000, exo.getCurrentPosition(), 1000);
        // Progress and position must match exactly, so the seek uses the bar's progress value.
        assertEquals(seekBar.getProgress(), exo.getCurrentPosition());

        // Without show_debug_info the debug line stays hidden.
        exo.emitMetadata(new Metadata(new TextInformationFrame("TXXX", null, "2024-01-01T00:00:00.000Z")));
        assertEquals(View.GONE, activity.findViewById(R.id.debug_info).getVisibility());
    }

    @Test
    public void rollsAreAskedFromTheItemUrls() throws InterruptedException {
        // Item 1 has all three rolls, item 2 only a pre-roll, and item 3 none; every one of these
        // roll URLs answers 204 from setUp.
        SimpleExoPlayer exo = startVod(item(1, Collections.singletonList(url + "/pre.xml"),
                Collections.singletonList(url + "/pause.xml"), Collections.singletonList(url + "/post.xml")),
                item(2, Collections.singletonList(url + "/pre2.xml"), null, null), item(3, null, null, null));
        // The pre-roll is asked for before the item, and with its empty answer the item plays at
        // once.
        assertTrue(server.wasRequested("/pre.xml"));
        assertEquals("/v1/drm.mpd", played(exo));

        control(R.id.pauseButton).performClick();
        // The pause button clears play-when-ready rather than stopping the player.
        assertFalse(exo.getPlayWhenReady());
        Thread.sleep(1100); // the pause is timed by the wall clock, longer than the pause-roll delay
        control(R.id.playButton).performClick();
        // The pause-roll is asked for on resume, not on pause, and waitFor is needed because the
        // request reaches the server asynchronously.
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/pause.xml")));
        exo = playing(activity);
        // With the empty pause-roll, the same item carries on.
        assertEquals("/v1/drm.mpd", played(exo));

        // The empty post-roll is asked for while the item plays; its answer is handled before the item ends.
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/post.xml")));
        TestServer.settle();
        playToEnd(exo);
        exo = playing(activity);
        assertEquals("the next item follows the post-roll", "/v2/drm.mpd", played(exo));
        // Moving to item 2 asks for its own pre-roll.
        assertTrue(server.wasRequested("/pre2.xml"));

        // With a pre-roll and no post-roll, the item's end goes on to the next item.
        playToEnd(exo);
        exo = playing(activity);
        assertEquals("/v3/drm.mpd", played(exo));
    }

    @Test
    public void livePanelShowsThePanelPlaylist() {
        // The streams answer offers one HLS URL on this server and empty mpd and mpdp lists, and
        // the session answer gives a token.
        server.on("/streams.json", "{\"country\":\"RU\",\"geo\":\"MOW\",\"hls\":[\"" + url + "/ch/index.m3u8\"],\"mpd\":[],\"mpdp\":[]}")
                .on("/session.json", "{\"s\":\"token\"}");
        PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
        builder.buildBasePlayerFragment(ContentType.LIVE, "Live", url + "/streams.json", "", url + "/session.json", ApiFormat.CTC);
        // Only HLS is in the source order, matching the single URL the streams answer offers.
        builder.addSrcOrder(new ArrayList<>(Collections.singletonList(VideoType.HLS)));
        builder.addPanelVideoList(new ArrayList<>(Arrays.asList(item(1, null, null, null), item(2, null, null, null))));
        SimpleExoPlayer exo = start(builder);
        // The live stream plays, not an item of the panel list.
        assertEquals("/ch/index.m3u8", played(exo));

        RecyclerView panel = activity.findViewById(R.id.videoPreviewList);
        // The panel's list is laid out only after a looper pass, so both items are children only
        // after this idle.
        idle(100);
        assertEquals(2, panel.getChildCount());
        assertEquals("Видео 2", ((TextView) panel.getChildAt(1).findViewById(R.id.videoPreviewTitle)).getText().toString());
        // A tap on a panel entry reports that PlayListItem through the panel callback, and the
        // very first event heard was the panel being shown (true).
        panel.getChildAt(1).performClick();
        assertEquals(2, ((PlayListItem) panelEvents.get(panelEvents.size() - 1)).getmVideoId());
        assertEquals(true, panelEvents.get(0));
        // After 3.1 s with no input the panel hides, and the show callback hears false.
        idle(3100);
        assertEquals("the panel callback hears the hide", false, panelEvents.get(panelEvents.size() - 1));
    }

    /** Job 18: after the activity is recreated the new fragment plays the saved item from the saved position. */
    @Test
    public void recreatedActivityRestoresPlaylistIndexAndPosition() {
        // Built through a controller rather than start, so the activity can be recreated later.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PlayerVodFragmentBuilder builder = new PlayerVodFragmentBuilder();
        builder.buildBasePlayerFragment(ContentType.VOD_VIDEO,
                new ArrayList<>(Arrays.asList(item(1, null, null, null), item(2, null, null, null))), 0);
        fragment = builder.build();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        playing(controller.get());
        fragment.skipNext(); // the arguments still name item 1: only the saved state names item 2
        SimpleExoPlayer exo = playing(controller.get());
        assertEquals("/v2/drm.mpd", played(exo));
        // A 60 s duration and 20 s of idle put the position near 20,000 ms before the recreate.
        exo.setDuration(60000);
        idle(20000);

        // recreate rebuilds the activity and its fragment from saved state; the new player comes
        // up asynchronously, hence waitFor on READY.
        activity = controller.recreate().get();
        PlayerView playerView = activity.findViewById(R.id.player_view);
        assertTrue(TestServer.waitFor(() -> playerView.getPlayer() != null
                && ((SimpleExoPlayer) playerView.getPlayer()).getPlaybackState() == Player.STATE_READY));
        exo = (SimpleExoPlayer) playerView.getPlayer();
        assertEquals("/v2/drm.mpd", played(exo));
        assertFalse("the first start after a restore waits paused", exo.getPlayWhenReady());
        assertEquals(20000, exo.getCurrentPosition(), 1000);
    }

    /** After a pre-roll that played, a post-roll whose request fails neither restarts the item nor holds the playlist at its end. */
    @Test
    public void failedPostRollNeitherRestartsTheItemNorHoldsThePlaylist() {
        // /ad.xml answers an inline ad whose media is /ad.mp4, while /gone.xml answers 404 only
        // after a 500 ms header delay.
        server.on("/ad.xml", inline(url, "")).on("/gone.xml", new MockResponse().setResponseCode(404).setHeadersDelay(500, TimeUnit.MILLISECONDS));
        SimpleExoPlayer exo = startVod(item(1, Collections.singletonList(url + "/ad.xml"), null,
                Collections.singletonList(url + "/gone.xml")), item(2, null, null, null));
        // The pre-roll ad plays before the item.
        assertEquals("/ad.mp4", played(exo));
        playToEnd(exo);
        exo = playing(activity);
        // Once the ad ends, the item itself plays.
        assertEquals("/v1/drm.mpd", played(exo));
        MediaSource item = exo.getMediaSource();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/gone.xml")));
        TestServer.settle();
        // The failed post-roll leaves the same MediaSource in place, so the item was not
        // restarted.
        assertSame(item, playing(activity).getMediaSource());

        playToEnd(exo);
        // The item's end still moves on to item 2.
        assertEquals("/v2/drm.mpd", played(playing(activity)));
    }

    /** A post-roll after an empty pre-roll plays at the item's end; its link, which also closes it, opens the browser once. */
    @Test
    public void postRollAfterAnEmptyPreRollPlaysAndItsClosingLinkOpensTheBrowserOnce() {
        // The extensions set skipTime2 to 00:00 and closeAct to yes, the setup under which the
        // ad's link also closes it.
        server.on("/ad.xml", inline(url, "<Extension type=\"skipTime2\">00:00</Extension><Extension type=\"closeAct\">yes</Extension>"));
        LegacyAdsTest.browser();
        SimpleExoPlayer exo = startVod(item(1, Collections.singletonList(url + "/pre.xml"), null,
                Collections.singletonList(url + "/ad.xml")), item(2, null, null, null));
        assertEquals("/v1/drm.mpd", played(exo));
        // The post-roll's answer is handled once its impression is sent: only then may the item end.
        assertTrue(TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        playToEnd(exo);
        // With the pre-roll empty, the post-roll ad plays at the item's end.
        assertEquals("/ad.mp4", played(playing(activity)));
        // One second of ad time passes before the link is clicked.
        idle(1000);

        activity.findViewById(R.id.advertLinkButton).performClick();
        // Exactly one activity is started, even though the same click also closes the ad.
        assertEquals(1, LegacyAdsTest.startedActivities(activity));
        // Closing the post-roll goes on to item 2.
        assertEquals("/v2/drm.mpd", played(playing(activity)));
    }

    /** Once the HLS fallback fails too, playback stops with the error dialog and no new player starts. */
    @Test
    public void failingLastFallbackStopsWithTheErrorDialog() {
        SimpleExoPlayer exo = startVod(item(1, null, null, null));
        // There are 17 errors: six on drm.mpd, six on index.mpd, then five on index.m3u8, leaving
        // HLS one try.
        for (int error = 0; error < 17; error++) {
            exo.simulateError(ExoPlaybackException.createForSource(new IOException("404")));
            exo = playing(activity);
        }
        assertEquals("/v1/index.m3u8", played(exo));
        exo.simulateError(ExoPlaybackException.createForSource(new IOException("404")));
        // The sixth HLS failure leaves no source, and this idle lets the error dialog appear.
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        // The view still holding the failed player shows that no new player replaced it.
        assertSame("no new player", exo, ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer());
    }
}
