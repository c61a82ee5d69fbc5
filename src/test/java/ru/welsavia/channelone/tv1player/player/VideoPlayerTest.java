/*
 * Robolectric tests of VideoPlayer against the player it puts on a PlayerView. Each test prepares
 * a source through prepareVideo, reads the SimpleExoPlayer back from the view, and checks what
 * VideoPlayer configured or how it reacts to player events. The tests cover source type, DRM,
 * quality lists and pinning, errors, live-window restarts and recreation. setUp must attach the
 * view before any prepare, because prepare finds the player only through that view. Callbacks
 * posted to the main looper are seen only after it is idled, so most assertions follow an idle().
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** Video tracks in no bitrate order: 540p, 360p, 480p, 720p (bitrates are whole kbs). */
    private static final TrackGroupArray TRACKS = new TrackGroupArray(new TrackGroup(
            new Format("540", 1000 * 1024, 960, 540, null), new Format("360", 400 * 1024, 640, 360, null),
            new Format("480", 800 * 1024, 854, 480, null), new Format("720", 1500 * 1024, 1280, 720, null)));

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlayerView playerView = new PlayerView(context);
    private final VideoPlayer videoPlayer = new VideoPlayer("");

    @Before
    public void setUp() {
        // Attached before every test, since prepare returns whatever player the view holds after
        // prepareVideo.
        videoPlayer.setDisplay(playerView);
    }

    /**
     * Every call passes the same fixed arguments except recreate, source and DRM. recreate decides
     * whether a new player replaces the one on the view, and the result is cast because the tests
     * use SimpleExoPlayer calls such as getMediaSource.
     */
    private SimpleExoPlayer prepare(boolean recreate, SourceInfo source, DrmInfo drmInfo) {
        videoPlayer.prepareVideo(context, true, recreate, source, drmInfo, -1);
        return (SimpleExoPlayer) playerView.getPlayer();
    }

    /** Prepares a live HLS stream with {@link #TRACKS}, starts it and lets it become ready. */
    private SimpleExoPlayer playWithTracks() {
        SimpleExoPlayer player = prepare(true, new SourceInfo(VideoType.HLS, "http://localhost/live.m3u8"), null);
        // Track groups are set after prepare and before start, so they are already in place when
        // the player reports its state during the idle below.
        player.setTrackGroups(C.TRACK_TYPE_VIDEO, TRACKS);
        videoPlayer.start();
        // Without this idle, the looper-posted state and track callbacks would not have run when
        // the helper returns.
        shadowOf(getMainLooper()).idle();
        return player;
    }

    @Test
    public void sourceTypeFollowsVideoTypeElseTheUrl() {
        // Each row is a video type, a URL and the expected source type. UNKNOWN falls back to the
        // URL ending: .m3u8 gives HLS, .mpd gives DASH, anything else gives OTHER. A known type
        // wins even over a conflicting ending, as MPDP with .m3u8 shows.
        Object[][] cases = {
                {VideoType.UNKNOWN, "http://h/live/index.m3u8", C.TYPE_HLS},
                {VideoType.UNKNOWN, "http://h/live/manifest.mpd", C.TYPE_DASH},
                {VideoType.UNKNOWN, "http://h/video.mp4", C.TYPE_OTHER},
                {VideoType.HLS, "http://h/live?token=1", C.TYPE_HLS},
                {VideoType.MPD, "http://h/live?token=1", C.TYPE_DASH},
                {VideoType.MPDP, "http://h/live/index.m3u8", C.TYPE_DASH},
        };
        for (Object[] c : cases) {
            // recreate is false, so one player is reused across rows. Each prepare must replace
            // its media source, and the URI must pass through unchanged.
            MediaSource source = prepare(false, new SourceInfo((VideoType) c[0], (String) c[1]), null).getMediaSource();
            assertEquals(c[0] + " " + c[1], c[2], source.getType());
            assertEquals(c[1], source.getUri().toString());
        }
    }

    @Test
    public void drmInfoReachesTheDrmSessionManager() {
        // Headers come as name/value pairs. The trailing unpaired "Orphan" has no value, so only
        // X-Token=abc is expected among the key request properties.
        DrmInfo drm = new DrmInfo(C.WIDEVINE_UUID, "http://h/license", new String[]{"X-Token", "abc", "Orphan"}, false);
        SimpleExoPlayer player = prepare(true, new SourceInfo(VideoType.MPDP, "http://h/live/stream"), drm);
        DefaultDrmSessionManager<?> manager = (DefaultDrmSessionManager<?>) player.getDrmSessionManager();
        assertEquals(C.WIDEVINE_UUID, manager.getUuid());
        assertEquals("http://h/license", manager.getMediaDrmCallback().getDefaultLicenseUrl());
        assertEquals(Collections.singletonMap("X-Token", "abc"), manager.getMediaDrmCallback().getKeyRequestProperties());
        // A URL with no recognised ending still gives DASH under MPDP, consistent with the table
        // test.
        assertEquals(C.TYPE_DASH, player.getMediaSource().getType());
    }

    @Test
    public void qualityListIsBuiltFromVideoTrackFormats() {
        List<String> labels = new ArrayList<>();
        boolean[] auto = new boolean[1];
        // Registered before playback so the first report, made once the tracks are known, is
        // captured.
        videoPlayer.setOnAvailableQualitiesListener((qualities, isAuto) -> {
            labels.addAll(qualities);
            auto[0] = isAuto;
        });
        playWithTracks();
        // Labels keep track order, not bitrate order, and show the bitrate divided by 1024 with
        // one decimal; for example, 1000 * 1024 gives "1000.0 kbs".
        assertEquals(Arrays.asList("540p (1000.0 kbs)", "360p (400.0 kbs)", "480p (800.0 kbs)", "720p (1500.0 kbs)"), labels);
        // Auto is expected because no fixed quality has been set yet.
        assertTrue(auto[0]);
        // Index 3 is the 720p track, and the Quality keeps raw bps rather than the kbs shown in
        // its label.
        assertEquals(1500 * 1024, videoPlayer.getAvailableQualities().get(3).getBitrate());
    }

    @Test
    public void fixedQualityPinsATrackAndAutoQualityClearsIt() {
        SimpleExoPlayer player = playWithTracks();
        TrackSelectionArray[] selections = new TrackSelectionArray[1];
        // Keeps only the latest selection, so each step below checks the result of its own
        // setQuality.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                selections[0] = trackSelections;
            }
        });
        // The expected ids are the highest track at or under each preset. At 500,000 only 360p
        // (409,600) fits. At 900,000, 480p (819,200) fits but 540p (1,024,000) does not. At
        // 2,000,000 all fit and 720p (1,536,000) is chosen. A negative preset is auto and clears
        // the pin, returning to 540p.
        Object[][] steps = { // preset bitrate (-1 = auto) -> selected video track id
                {500_000L, "360"}, {900_000L, "480"}, {2_000_000L, "720"}, {-1L, "540"}};
        for (Object[] step : steps) {
            long bitrate = (Long) step[0];
            // A negative bitrate doubles as the auto flag of the Quality.
            videoPlayer.setQuality(new Quality("q", 0, 0, bitrate, bitrate < 0));
            // The idle lets onTracksChanged run before the selection is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("preset " + bitrate, step[1], selections[0].get(0).getSelectedFormat().id);
        }
    }

    @Test
    public void playbackErrorReachesTheErrorListenerAndReleasesThePlayer() {
        ErrorPlayer[] reported = new ErrorPlayer[1];
        Exception[] callbackError = new Exception[1];
        videoPlayer.setOnErrorListener(error -> reported[0] = error);
        // The dynamic proxy implements PlayerCallbacks and records only onError; every method
        // returns null.
        videoPlayer.setCallbacksListener((PlayerCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) callbackError[0] = (Exception) args[0];
                    return null;
                }));
        SimpleExoPlayer player = playWithTracks();

        // A plain 404 IOException, not a behind-live-window cause, so it takes the error path
        // rather than the restart path tested below.
        ExoPlaybackException error = ExoPlaybackException.createForSource(new IOException("404"));
        player.simulateError(error);
        // The listener gets the very ErrorPlayer that getLastError keeps, while the callbacks get
        // the raw ExoPlaybackException.
        assertSame(videoPlayer.getLastError(), reported[0]);
        assertTrue(reported[0] != null);
        assertSame(error, callbackError[0]);
        assertNull(player.getMediaSource()); // released
    }

    @Test
    public void behindLiveWindowRestartsTheSameSource() {
        ErrorPlayer[] reported = new ErrorPlayer[1];
        videoPlayer.setOnErrorListener(error -> reported[0] = error);
        SimpleExoPlayer player = playWithTracks();
        MediaSource source = player.getMediaSource();

        // A BehindLiveWindowException must be recognised both directly and as the cause of an
        // IOException, so the check has to look through the cause.
        for (IOException cause : new IOException[]{
                new BehindLiveWindowException(), new IOException(new BehindLiveWindowException())}) {
            player.simulateError(ExoPlaybackException.createForSource(cause));
            // The state is PREPARING immediately after the error, and PREPARED only once the
            // looper has run.
            assertEquals(VideoPlayer.State.PREPARING, videoPlayer.getCurrentState());
            shadowOf(getMainLooper()).idle();
            assertEquals(VideoPlayer.State.PREPARED, videoPlayer.getCurrentState());
            // The same MediaSource object is prepared again rather than rebuilt, and playback
            // resumes ready with play-when-ready still set.
            assertSame(source, player.getMediaSource());
            assertEquals(Player.STATE_READY, player.getPlaybackState());
            assertTrue(player.getPlayWhenReady());
        }
        // Neither restart reaches the error listener.
        assertNull(reported[0]);
    }

    @Test
    public void recreatingReleasesThePlayerItReplaces() {
        SimpleExoPlayer first = prepare(true, new SourceInfo(VideoType.HLS, "http://localhost/a.m3u8"), null);
        // Preparing again with recreate true must put a new player on the view and release the old
        // one, which then has no media source.
        SimpleExoPlayer second = prepare(true, new SourceInfo(VideoType.HLS, "http://localhost/b.m3u8"), null);
        assertTrue(first != second);
        assertNull(first.getMediaSource()); // released
    }
}
