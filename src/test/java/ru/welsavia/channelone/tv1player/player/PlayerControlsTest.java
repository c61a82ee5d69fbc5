/*
 * Drives the live player as the app opens it, from a remote config served by a local TestServer
 * with the legacy ad engine, empty ad lists and show_debug_info turned on. The first test covers
 * the control panel's 3 s auto-hide, pause and play, and the debug line fed by timed metadata. The
 * second test covers the quality dialog: a chosen quality must be saved, apply again at the next
 * start, and be cleared by choosing auto. The helpers share one pattern: act on a view, then idle
 * the main looper so posted work runs before the assertions.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.dialog.SelectDialogFragment;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;
import su.gardatro.TestServer;
import su.gardatro.activities.ValvoroPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13 on the live player as the app starts it: ValvoroPlayer with a remote config URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    /**
     * Three video formats, with ids low, mid and high, fed into the player to stand in for the
     * stream's tracks; the dialog builds its entries from these heights and bitrates.
     */
    private static final TrackGroupArray VIDEO_TRACKS = new TrackGroupArray(new TrackGroup(
            new Format("low", 400000, 640, 360, null), new Format("mid", 900000, 854, 480, null),
            new Format("high", 2000000, 1280, 720, null)));

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own routes.
     */
    private final TestServer server = new TestServer();
    private String url;

    /** The shared dispatcher on a free port: the app's own port is not needed here. */
    @Before
    public void setUp() throws Exception {
        server.start(0);
        url = "http://localhost:" + server.server.getPort();
        // The session answer's "s" value is what later appears as the s query parameter on the
        // stream URL.
        server.on("/ch.json", "{\"result\":{\"sdk_config\":{\"api_version\":\"1.0\",\"player_title\":\"Ch\","
                        + "\"streams_api_url\":\"" + url + "/streams.json\",\"streams_api_format\":\"ctc\","
                        + "\"ads_api_url\":\"" + url + "/ads.json\",\"hls_session_url\":\"" + url + "/session.json\","
                        + "\"whoami_urls\":[\"" + url + "/whoami.json\"],\"src_order\":[\"hls\"],\"one_url_play_tries\":1,"
                        + "\"ads_engine\":\"legacy\",\"show_debug_info\":true,\"tracking\":{\"events\":{}}}}}")
                .on("/streams.json", "{\"country\":\"RU\",\"geo\":\"MOW\",\"hls\":[\"" + url + "/ch/index.m3u8\"],\"mpd\":[],\"mpdp\":[]}")
                .on("/ads.json", "{\"result\":{\"preroll\":[],\"midroll\":[],\"pauseroll\":[]}}")
                .on("/session.json", "{\"s\":\"token\"}")
                .on("/whoami.json", "{\"result\":{\"block_user\":false,\"ip\":\"127.0.0.1\"}}");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Opens the player on the served config and runs the full lifecycle; each call builds a new
     * activity.
     */
    private AppCompatActivity startLive() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvoroPlayer.class)
                .putExtra("path", url + "/ch.json");
        return Robolectric.buildActivity(ValvoroPlayer.class, intent).setup().get();
    }

    /** The player once it plays: ready and set to play. */
    static SimpleExoPlayer playing(AppCompatActivity activity) {
        // Fails the test through assertTrue if the player never becomes ready with playWhenReady
        // set within waitFor's limit.
        PlayerView playerView = activity.findViewById(R.id.player_view);
        assertTrue(TestServer.waitFor(() -> playerView.getPlayer() != null
                && ((SimpleExoPlayer) playerView.getPlayer()).getPlaybackState() == Player.STATE_READY
                && ((SimpleExoPlayer) playerView.getPlayer()).getPlayWhenReady()));
        return (SimpleExoPlayer) playerView.getPlayer();
    }

    /**
     * Moves the main looper's clock ahead, so delayed posts such as the panel's hide timer fire.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends a down and then an up 50 ms later at the same point, which makes a tap; the final idle
     * lets the view's handlers run before the caller checks anything.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tapsPauseAndPlayThePlayerAndThePanelHidesAfterThreeSeconds() {
        AppCompatActivity activity = startLive();
        SimpleExoPlayer exo = playing(activity);
        // The session token "token" is appended to the stream URL as the s parameter.
        assertEquals(url + "/ch/index.m3u8?s=token", exo.getMediaSource().getUri().toString());
        View controls = activity.findViewById(R.id.live_stream_controls);
        View panel = controls.findViewById(R.id.controlsPanel);
        View pause = controls.findViewById(R.id.pauseButton);
        View play = controls.findViewById(R.id.playButton);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // 3.1 s is just past the panel's 3 s hide delay.
        idle(3100);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tap(controls);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Visible at 2.9 s and hidden at 3.1 s after the tap: the tap restarts the 3 s timer
        // rather than keeping the earlier deadline.
        idle(2900);
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(200);
        assertEquals("hidden 3 s after the tap", View.INVISIBLE, panel.getVisibility());

        // The panel is hidden by now, so it is shown again before pause is clicked.
        tap(controls);
        pause.performClick();
        assertFalse(exo.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        // 4 s is past the hide delay, yet a paused panel must stay visible.
        idle(4000);
        assertEquals("a paused panel stays", View.VISIBLE, panel.getVisibility());

        play.performClick();
        // Waits again because playback only counts as playing once the player is back to ready.
        exo = playing(activity);
        assertEquals(View.VISIBLE, pause.getVisibility());

        // The debug line (show_debug_info) shows the stream time of the timed metadata.
        TextView debug = activity.findViewById(R.id.debug_info);
        assertEquals(View.GONE, debug.getVisibility());
        // A TXXX text frame carrying an ISO time; the expected debug text is that time in epoch
        // milliseconds after a "Timeline: " prefix.
        exo.emitMetadata(new Metadata(new TextInformationFrame("TXXX", null, "2024-01-01T00:00:00.000Z")));
        assertEquals(View.VISIBLE, debug.getVisibility());
        assertEquals("Timeline: 1704067200000", debug.getText().toString());
    }

    /**
     * The button click queues the dialog fragment; idling lets it show, and the fragment is then
     * found by its "message_dialog" tag.
     */
    private static AlertDialog openQualityDialog(AppCompatActivity activity) {
        activity.findViewById(R.id.live_stream_controls).findViewById(R.id.qualityButton).performClick();
        shadowOf(getMainLooper()).idle();
        SelectDialogFragment dialog = (SelectDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * An item click only checks a row; the positive button applies the choice, and the idle lets
     * the player react to it.
     */
    private static void choose(AlertDialog dialog, int index) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The format the player's track selector picked for the video renderer. */
    private static String selectedVideo(SimpleExoPlayer exo) {
        String[] selected = new String[1];
        exo.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
                // Index 0 of the selections is taken to be the video renderer.
                selected[0] = selections.get(0).getSelectedFormat().id;
            }
        });
        exo.setTrackGroups(C.TRACK_TYPE_VIDEO, VIDEO_TRACKS);
        idle(100);
        return selected[0];
    }

    @Test
    public void chosenQualityIsKeptForTheNextStartAndAutoClearsIt() {
        AppCompatActivity activity = startLive();
        SimpleExoPlayer exo = playing(activity);
        // With no saved choice, auto quality leads the selector to the low format.
        assertEquals("low", selectedVideo(exo));

        AlertDialog dialog = openQualityDialog(activity);
        ListView list = dialog.getListView();
        // Four rows: auto followed by one row for each of the three formats, so index 3 is the
        // high format.
        assertEquals(4, list.getCount());
        assertEquals(QualitySettingHelper.getAutoQuality().getQuality(), list.getItemAtPosition(0).toString());
        // Built from the high format's 720 height and 2000000 bitrate.
        assertEquals("720p (1953.0 kbs)", list.getItemAtPosition(3).toString());
        assertEquals("auto is checked at first", 0, list.getCheckedItemPosition());
        choose(dialog, 3);
        assertEquals("high", selectedVideo(exo));
        assertEquals("720p (1953.0 kbs)", QualitySettingHelper.getSavedQuality().getQuality());
        // Finishing the first activity and idling lets it close before the second start, so the
        // kept choice has to come from saved settings.
        activity.finish();
        shadowOf(getMainLooper()).idle();

        AppCompatActivity next = startLive();
        SimpleExoPlayer nextExo = playing(next);
        assertEquals("the kept choice applies at the next start", "high", selectedVideo(nextExo));
        dialog = openQualityDialog(next);
        // The dialog reopens with the saved row, index 3, checked.
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        choose(dialog, 0);
        assertEquals("auto clears the override", "low", selectedVideo(nextExo));
        // Choosing auto must both return the selector to low and mark the saved setting as auto.
        assertTrue(QualitySettingHelper.getSavedQuality().isAutoQualityEnable());
    }
}
