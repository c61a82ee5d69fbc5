/*
 * Robolectric tests of live ad injections. A ValvoroPlayer is launched with injections enabled
 * against a TestServer that serves an ad list, a VAST answer and a schedule. The test then feeds
 * ID3 TDRL frames as stream time to see when a mid-roll replaces the stream and when it does not.
 * A second test calls AdvertInjectionsRepository directly with a failing and a working schedule
 * URL, checking the turn to the next URL and an injection's time range. The launch, player and
 * server helpers are the static ones from RestrictionsTest.
 */
package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;

import su.gardatro.R;
import su.gardatro.TestServer;
import su.gardatro.activities.ValvoroPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.advanceUntil;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.exo;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.launch;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.playing;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.startServer;
import static ru.welsavia.channelone.tv1player.player.RestrictionsTest.url;

/** Job 15: a mid-roll starts when the stream time (ID3) reaches an injection of the polled schedule. */
@RunWith(RobolectricTestRunner.class)
public class AdInjectionsTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The stream's ID3 timestamp frame for {@code utc}. */
    public static void streamTime(ValvoroPlayer activity, String utc) {
        // The frame goes to whichever player exo(activity) finds at the moment of the call.
        exo(activity).emitMetadata(new Metadata(new TextInformationFrame("TDRL", null, utc)));
    }

    @Test
    public void injectionReachedByStreamTimeStartsMidRoll() {
        String ad = url(server, "/media/ad.mp4");
        // The ad list has one mid-roll and no pre- or pause-rolls. The VAST answer is one 10 s
        // linear ad whose single MP4 file is served here, and the schedule holds one 30 s
        // injection.
        server.on("/player/ads.json", "{\"result\":{\"preroll\":[],\"midroll\":[\"" + url(server, "/vast.xml") + "\"],\"pauseroll\":[]}}")
                .on("/vast.xml", "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
                        + "<Creatives><Creative><Linear><Duration>00:00:10</Duration><MediaFiles>"
                        + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">" + ad + "</MediaFile>"
                        + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>")
                // 2023-11-14T22:15:00Z .. 22:15:30Z
                .on("/player/injections.json", "{\"adverts\":[{\"begin\":1700000100,\"end\":1700000130,\"duration\":30}],\"last_timestamp\":0}");
        // The schedule is polled every 10 s from this server.
        ValvoroPlayer activity = launch(server, "\"enable_ad_injections\":true,\"ad_injections_refresh_sec\":10,"
                + "\"ad_injections_url\":\"" + url(server, "/player/injections.json") + "\"");
        String stream = url(server, "/media/index.m3u8") + "?s=tok";
        // Waiting for both the stream and a schedule fetch makes sure a schedule is loaded before
        // any stream time is fed.
        assertTrue(TestServer.waitFor(() -> stream.equals(playing(activity)) && server.wasRequested("/player/injections.json")));

        // Once the stream time is inside the injection the mid-roll is asked for and played.
        assertTrue(advanceUntil(1, () -> {
            // The frame is emitted again on each try. Its time is 5 s after the injection's begin
            // of 1700000100, so it falls inside the injection.
            streamTime(activity, "2023-11-14T22:15:05.000Z");
            return ad.equals(playing(activity));
        }));
        // The ad controls show while the mid-roll plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_video_controls).getVisibility());

        // The 10 s ad ends, the stream comes back, and later frames inside the same injection start no mid-roll again.
        exo(activity).setDuration(10_000);
        assertTrue(advanceUntil(1, () -> stream.equals(playing(activity))));
        // This frame is 20 s after the injection's begin, still before its end at 1700000130.
        streamTime(activity, "2023-11-14T22:15:20.000Z");
        // waitFor must time out here, because the stream keeps playing for the whole wait.
        assertFalse(TestServer.waitFor(() -> !stream.equals(playing(activity))));
        // A single VAST request in all shows that the injection started its mid-roll only once.
        assertEquals(1, server.requests.stream().filter("/vast.xml"::equals).count());
    }

    /** A failed schedule URL gives no injections and the next poll turns to the next URL; an injection's end is outside it. */
    @Test
    public void scheduleRepositoryTurnsToTheNextUrlAfterAFailure() {
        // One injection running from 100 to 130.
        server.on("/player/injections.json", "{\"adverts\":[{\"begin\":100,\"end\":130,\"duration\":30}],\"last_timestamp\":0}");
        // The order matters: no answer is mapped for /down.json, so the first poll fails on it.
        AdvertInjectionsRepository repository = AdvertInjectionsRepository.createInstance(
                RetrofitOkHttpClient.getClient(RuntimeEnvironment.getApplication(), 5000, 5000),
                Arrays.asList(url(server, "/down.json"), url(server, "/player/injections.json")));
        // The failed poll gives an empty schedule rather than an error.
        assertTrue(repository.getSchedule().isEmpty());
        // The second poll uses the next URL in the list.
        List<AdInjection> schedule = repository.getSchedule();
        assertEquals(1, schedule.size());
        // isValid includes the begin and excludes the end, so 100 and 129.9 are inside while 130
        // and 99.9 are outside.
        assertTrue(schedule.get(0).isValid(100) && schedule.get(0).isValid(129.9));
        assertFalse(schedule.get(0).isValid(130) || schedule.get(0).isValid(99.9));
    }
}
