/*
 * Checks that VideoPlayerActivity plays the HLS URL from its "path" extra for a live channel (dvr
 * false) and an archive (dvr true), and that its player follows pause, resume and destroy. No
 * server is started here; the tests only compare the URL and state of the SimpleExoPlayer behind
 * R.id.player_view.
 */
package su.gardatro.activities;

import android.content.Intent;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import su.gardatro.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /** Opens the activity with the extras the channel list / channel detail put, and lets it play. */
    private static ActivityController<VideoPlayerActivity> open(String path, boolean dvr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("dvr", dvr).putExtra("path", path);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // SimpleExoPlayer reaches STATE_READY only in a step posted on the main looper, so this
        // idle is needed before any assertion on the state.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static SimpleExoPlayer player(ActivityController<VideoPlayerActivity> controller) {
        PlayerView playerView = controller.get().findViewById(R.id.player_view);
        // There is no null check, so a missing view or player fails the test here.
        return (SimpleExoPlayer) playerView.getPlayer();
    }

    private static void assertPlaysHls(SimpleExoPlayer player, String path) {
        // The media source type must be HLS, and the URI must equal the path unchanged.
        assertEquals(C.TYPE_HLS, player.getMediaSource().getType());
        assertEquals(path, player.getMediaSource().getUri().toString());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void livePathPlaysAndFollowsTheLifecycle() {
        String path = "http://localhost:8089/ch1/index.m3u8";
        ActivityController<VideoPlayerActivity> controller = open(path, false);
        SimpleExoPlayer player = player(controller);
        assertPlaysHls(player, path);

        controller.pause();
        // Pause alone clears playWhenReady; resume sets it back.
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());

        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // A null source means release() ran, since stop() keeps the source and leaves it set.
        assertNull(player.getMediaSource());
    }

    @Test
    public void archivePathPlays() {
        String path = "http://localhost:8089/dvr/ch1/1704103200-3600.m3u8";
        // The same checks run with dvr true, and the archive URL must be played exactly as given.
        ActivityController<VideoPlayerActivity> controller = open(path, true);
        assertPlaysHls(player(controller), path);
    }
}
