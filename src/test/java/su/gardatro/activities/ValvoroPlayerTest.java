/*
 * Drives ValvoroPlayer in Robolectric against a TestServer on its fixed port, which answers the
 * player's config, user check, session, streams, ads, injection and restriction requests from
 * files under stubs/server-data/player. Each test can rewrite the config or one server answer,
 * then launches the activity with the config URL as the "path" extra. It then polls the main
 * looper through TestServer.waitFor until the player plays or a message dialog shows. Player state
 * is read from the SimpleExoPlayer behind R.id.player_view and dialogs from the "message_dialog"
 * fragment. The server is started before and stopped after every test, so each test begins with
 * the default answers.
 */
package su.gardatro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import su.gardatro.R;
import su.gardatro.TestServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ValvoroPlayer as a channel row opens it ("path" = remote config URL), against the player's servers. */
@RunWith(RobolectricTestRunner.class)
public class ValvoroPlayerTest {
    private static final String CONFIG_PATH = "/player/ch2.json";
    /**
     * Only these URLs are compared; no test registers an answer for the media paths, so a request
     * for them would get 404.
     */
    private static final String HLS = TestServer.URL + "/media/ch2/index.m3u8";
    private static final String MPD = TestServer.URL + "/media/ch2/manifest.mpd";
    private TestServer server;

    /**
     * The path is relative, so it resolves against the working directory, which must be the folder
     * that holds stubs/.
     */
    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server-data/player", name)), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        // Any path not registered here gets 404 from TestServer. The ads answer is built inline
        // with empty preroll, midroll and pauseroll lists.
        server = new TestServer()
                .on(CONFIG_PATH, data("ch2.json"))
                .on("/player/whoami.json", data("whoami.json"))
                .on("/player/session.json", data("session.json"))
                .on("/player/streams.json", data("streams.json"))
                .on("/player/ads.json", "{\"result\":{\"preroll\":[],\"midroll\":[],\"pauseroll\":[]}}")
                .on("/player/injections.json", data("injections.json"))
                .on("/player/restrictions.json", data("restrictions.json"))
                .start();
    }

    @After
    public void tearDown() throws Exception {
        // Shutting down frees port 8089 for the next test's start().
        server.stop();
    }

    /** Serves ch2.json with each (from, to) pair replaced. */
    private void config(String... fromTo) throws IOException {
        // Starts from the file each time, so the pairs of one call apply together, but a second
        // call drops the first call's changes.
        String config = data("ch2.json");
        // Pairs apply in order, each to the result of the previous one; an odd count throws on the
        // last "from" when it reads fromTo[i + 1].
        for (int i = 0; i < fromTo.length; i += 2) {
            // Fails when the data file no longer holds the text, instead of silently serving an
            // unchanged config.
            assertTrue(config.contains(fromTo[i]));
            config = config.replace(fromTo[i], fromTo[i + 1]);
        }
        // Overwrites the answer put in setUp, because on() replaces the map entry for the same
        // path.
        server.on(CONFIG_PATH, config);
    }

    private static ActivityController<ValvoroPlayer> launch() {
        Intent intent = new Intent().putExtra("path", TestServer.URL + CONFIG_PATH);
        // setup() takes the activity through create, start and resume before the test polls.
        return Robolectric.buildActivity(ValvoroPlayer.class, intent).setup();
    }

    private static SimpleExoPlayer player(ValvoroPlayer activity) {
        PlayerView view = activity.findViewById(R.id.player_view);
        // Null while the view is missing or has no player yet, so polling conditions can call this
        // early without failing.
        return view == null ? null : (SimpleExoPlayer) view.getPlayer();
    }

    private static boolean playing(ValvoroPlayer activity) {
        SimpleExoPlayer player = player(activity);
        // STATE_READY comes only after the main looper runs the player's posted ready step, so
        // callers poll this through waitFor.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    private static String playedUri(ValvoroPlayer activity) {
        // Throws when there is no player or nothing was prepared, so callers first wait for a
        // media source.
        return player(activity).getMediaSource().getUri().toString();
    }

    /** The shown error dialog's title, or null. */
    private static String dialogTitle(ValvoroPlayer activity) {
        SimpleDialogFragment dialog = (SimpleDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        // Null unless the fragment exists, has a dialog and that dialog is showing, so a dismissed
        // dialog reads as none.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()
                ? null : dialog.getArguments().getString("arg_title");
    }

    private static void click(ValvoroPlayer activity, int button) {
        SimpleDialogFragment dialog = (SimpleDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Runs the work the button posted, so the click's effects can be checked next.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(ValvoroPlayer activity, int id) {
        return activity.getString(id);
    }

    @Test
    public void goodConfigPlaysFirstSourceWithSessionToken() throws IOException {
        // The order becomes hls then mpd, and the streams answer offers both, so the test checks
        // that the first entry wins.
        config("\"src_order\":[\"hls\"]", "\"src_order\":[\"hls\",\"mpd\"]");
        server.on("/player/streams.json", "{\"country\":\"RU\",\"hls\":[\"" + HLS + "\"],\"mpd\":[\"" + MPD + "\"]}");
        ValvoroPlayer activity = launch().get();
        assertTrue(TestServer.waitFor(() -> playing(activity)));
        // The played HLS URL carries the s= query with the session value; this exact string is
        // expected.
        assertEquals(HLS + "?s=local-session", playedUri(activity));
        assertTrue(server.wasRequested("/player/whoami.json"));
    }

    @Test
    public void unsupportedApiVersionShowsRemoteConfigErrorWithRetryAndExit() throws IOException {
        // Version 2.0 is expected to be refused, which shows the remote config error.
        config("\"api_version\":\"1.0\"", "\"api_version\":\"2.0\"");
        ValvoroPlayer activity = launch().get();
        String title = text(activity, ru.welsavia.channelone.tv1player.R.string.remote_config_error_title);
        assertTrue(TestServer.waitFor(() -> title.equals(dialogTitle(activity))));

        click(activity, DialogInterface.BUTTON_POSITIVE);
        // A count of 2 proves Retry fetched the config again, and the same dialog title proves the
        // refusal repeated.
        assertTrue(TestServer.waitFor(() -> server.requests.stream().filter(CONFIG_PATH::equals).count() == 2
                && title.equals(dialogTitle(activity))));
        // Streams are never asked for while the config is refused.
        assertFalse(server.wasRequested("/player/streams.json"));

        click(activity, DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockedUserGetsProxyBlockDialog() {
        // With block_user set, the player must stop before requesting streams and show the proxy
        // block message as the dialog content.
        server.on("/player/whoami.json", "{\"result\":{\"block_user\":true,\"ip\":\"10.0.0.1\"}}");
        ValvoroPlayer activity = launch().get();
        assertTrue(TestServer.waitFor(() -> dialogTitle(activity) != null));
        SimpleDialogFragment dialog = (SimpleDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        assertEquals(text(activity, ru.welsavia.channelone.tv1player.R.string.proxy_type_block_message),
                dialog.getArguments().getString("arg_content"));
        assertFalse(server.wasRequested("/player/streams.json"));
    }

    @Test
    public void failingSourcesAreTriedInOrderThenLiveStreamErrorDialog() throws IOException {
        // The order becomes mpd then hls, with two tries per URL. That gives 2 sources × 2 tries =
        // 4 expected attempts before the error dialog.
        config("\"src_order\":[\"hls\"]", "\"src_order\":[\"mpd\",\"hls\"]", "\"one_url_play_tries\":1", "\"one_url_play_tries\":2");
        server.on("/player/streams.json", "{\"country\":\"RU\",\"hls\":[\"" + HLS + "\"],\"mpd\":[\"" + MPD + "\"]}");
        ValvoroPlayer activity = launch().get();
        // Waits for a prepared source so playedUri does not throw on the first pass.
        assertTrue(TestServer.waitFor(() -> player(activity) != null && player(activity).getMediaSource() != null));

        List<String> played = new ArrayList<>();
        for (int i = 0; i < 4 && dialogTitle(activity) == null; i++) {
            played.add(playedUri(activity));
            // Each simulated source error sets the player idle and reaches the activity's
            // listener, which should move on to the next try.
            player(activity).simulateError(ExoPlaybackException.createForSource(new IOException("source down")));
            // Runs whatever the error handling posted before the next URL is recorded.
            shadowOf(getMainLooper()).idle();
        }
        String hls = HLS + "?s=local-session";
        // The MPD URL is played as given while both HLS tries carry the session query.
        assertEquals(Arrays.asList(MPD, MPD, hls, hls), played);
        assertEquals(text(activity, ru.welsavia.channelone.tv1player.R.string.video_live_stream_error_title), dialogTitle(activity));

        // Retry asks for the stream info again and starts over from the first source.
        click(activity, DialogInterface.BUTTON_POSITIVE);
        // Retry must request streams a second time and restart from the first source in src_order,
        // which is MPD.
        assertTrue(TestServer.waitFor(() -> server.requests.stream().filter("/player/streams.json"::equals).count() == 2
                && player(activity).getMediaSource() != null && MPD.equals(playedUri(activity))));
    }

    @Test
    public void playerPausesInBackgroundAndResumes() throws IOException {
        // The trailing comma is kept in both strings, so the new key slots into the JSON object
        // before the next field.
        config("\"api_version\":\"1.0\",", "\"api_version\":\"1.0\",\"auto_playback_after_resume\":true,");
        ActivityController<ValvoroPlayer> controller = launch();
        ValvoroPlayer activity = controller.get();
        assertTrue(TestServer.waitFor(() -> playing(activity)));

        controller.pause().stop();
        // Going to the background must clear playWhenReady.
        assertFalse(player(activity).getPlayWhenReady());
        controller.restart().resume();
        // Lets posted steps run before checking that playback resumed.
        shadowOf(getMainLooper()).idle();
        assertTrue(playing(activity));
    }

    @Test
    public void recreatedActivityKeepsItsPlayerFragmentAndStreamWithoutClosing() {
        ActivityController<ValvoroPlayer> controller = launch();
        ValvoroPlayer first = controller.get();
        assertTrue(TestServer.waitFor(() -> playing(first)));

        controller.recreate();
        ValvoroPlayer recreated = controller.get();
        // Recreation must not finish the old instance.
        assertFalse(first.isFinishing());
        assertTrue(TestServer.waitFor(() -> player(recreated) != null && player(recreated).getMediaSource() != null
                && player(recreated).getPlaybackState() == Player.STATE_READY));
        // The recreated activity plays the same session URL.
        assertEquals(HLS + "?s=local-session", playedUri(recreated));
        // Exactly one player fragment after recreate shows the existing fragment was kept rather
        // than a second one added.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ValvoroTVPlayerFragment).count());
    }
}
