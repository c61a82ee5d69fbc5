/*
 * Tests AdManager end to end against a local HTTP server that answers VAST XML by path: each test
 * registers canned answers, builds a manager queued with ad urls, and waits until the listener has
 * filled the loaded or failed list. The listener calls loadNextAd after every outcome, so queued
 * urls load one after another. Tracking pings reach the server only when runTracking runs the
 * TrackingService starts Robolectric recorded, so each test decides when they are sent.
 * restartAdClient clears RetrofitXmlClient's static client before each test, so state such as
 * cookies from an earlier test does not leak in.
 */
package ru.welsavia.admodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.tracking.TrackingService;
import su.gardatro.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy ad stack (job 19) through AdManager, against a MockWebServer serving VAST. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private TestServer server;
    /**
     * Base url of the test server; every absolute url in the served VAST and in the manager's ad
     * urls is built from it.
     */
    private String u;
    /**
     * Filled by the listener and never cleared within a test, so a second manager() call in the
     * same test is checked against running totals, e.g. loaded.size() == 2.
     */
    private final List<Ad> loaded = new ArrayList<>();
    private final List<Ad> failed = new ArrayList<>();

    /** An InLine VAST; urls are padded with white space as ad servers often send them. */
    public static String inline(String u, String extensions) {
        // Tests edit this text with replace on "00:00:10", "<Creatives>" and "</InLine>", so
        // changing those pieces breaks them; the 10-second duration is read back as 10000 ms, and
        // the caller's extensions go before the fixed addClick one.
        return "<VAST version=\"2.0\"><Ad id=\"7\"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
                + "<Impression><![CDATA[\n  " + u + "/t/imp  \n]]></Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + u + "/t/start</Tracking>"
                + "<Tracking event=\"firstQuartile\">" + u + "/t/q1</Tracking>"
                + "<Tracking event=\"skip\">" + u + "/t/skip</Tracking>"
                + "<Tracking event=\"close\">" + u + "/t/close</Tracking>"
                + "<Tracking event=\"mute\">" + u + "/t/mute</Tracking>"
                + "<Tracking event=\"complete\">" + u + "/t/complete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://ads.example/site</ClickThrough>"
                + "<ClickTracking>" + u + "/t/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">"
                + u + "/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "<Extensions>" + extensions + "<Extension type=\"addClick\">" + u + "/t/addclick</Extension></Extensions>"
                + "</InLine></Ad></VAST>";
    }

    /** Runs the TrackingService starts that were made, as Android would, one GET each. */
    public static void runTracking() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so a later call does not
        // resend pings that were already run.
        while ((intent = app.getNextStartedService()) != null) {
            // Other started services are dropped from the queue without running.
            if (TrackingService.class.getName().equals(intent.getComponent().getClassName())) {
                // Builds a fresh service for the recorded intent and delivers it through create
                // and startCommand, which is what sends the tracking GET.
                Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The shared ad client is built once a process: a new process starts without it. */
    public static void restartAdClient() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, so every test
        // using this fails in setUp.
        Field field = RetrofitXmlClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        // The field is static, so the target object is null; setting it to null leaves no client
        // from earlier tests.
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        restartAdClient();
        server = new TestServer();
        server.start(0);
        // The port is read back from the running server, so no fixed port is needed.
        u = "http://localhost:" + server.server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * lpdidUrl may be null; each ad url is queued with addNewEmptyAd before start, and the empty
     * runnable passed to start does nothing.
     */
    private AdManager manager(boolean cookies, String lpdidUrl, String... adUrls) {
        Context context = RuntimeEnvironment.getApplication();
        AdManager manager = new AdManager(context, cookies, lpdidUrl, "UA");
        for (String url : adUrls) manager.addNewEmptyAd(881, url);
        manager.start(new AdManagerListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                loaded.add(ad);
                // Loading the next ad from inside the callback is what makes the queued urls load
                // in order; without it only the first would load.
                manager.loadNextAd();
            }

            @Override
            public void onAdError(Ad ad, Throwable t) {
                failed.add(ad);
                manager.loadNextAd();
            }
        }, () -> { });
        return manager;
    }

    @Test
    public void lpdidIsAskedOnceAndPutIntoTheVastUrl() {
        server.on("/lpdid", "<lpdid>abc</lpdid>").on("/vast", inline(u, ""));
        // Checks both placeholders: {{rand}} must become digits, and {{af_lpdid}} the value inside
        // the lpdid answer, here abc.
        manager(false, u + "/lpdid?r={{rand}}", u + "/vast?id={{af_lpdid}}");
        assertTrue(TestServer.waitFor(() -> loaded.size() == 1));
        assertTrue(server.requests.get(0).matches("/lpdid\\?r=\\d+"));
        assertEquals("/vast?id=abc", server.requests.get(1));

        // A second manager in the same test asks no lpdid again: the requests are lpdid, vast and
        // vast, three in all, and the new VAST url still carries abc.
        manager(false, u + "/lpdid?r={{rand}}", u + "/vast?id={{af_lpdid}}");
        assertTrue(TestServer.waitFor(() -> loaded.size() == 2));
        assertEquals(3, server.requests.size());
        assertEquals("/vast?id=abc", server.requests.get(2));
    }

    @Test
    public void wrapperIsFollowedToItsInlineAdAndBothLevelsAreTracked() {
        server.on("/wrap", "<VAST version=\"2.0\"><Ad id=\"1\"><Wrapper><AdSystem>w</AdSystem>"
                + "<Impression>" + u + "/t/wimp</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"complete\">" + u + "/t/wcomplete</Tracking></TrackingEvents></Linear></Creative></Creatives>"
                + "<VASTAdTagURI>" + u + "/inline</VASTAdTagURI></Wrapper></Ad></VAST>")
                .on("/inline", inline(u, "<Extension type=\"skipTime\">00:05</Extension><Extension type=\"skipTime2\">00:00:08</Extension>"
                        + "<Extension type=\"closeAct\">yes</Extension>"))
                .on("/loop", "<VAST version=\"2.0\"><Ad id=\"2\"><Wrapper><AdSystem>w</AdSystem><Creatives><Creative/></Creatives>"
                        + "<VASTAdTagURI>" + u + "/loop</VASTAdTagURI></Wrapper></Ad></VAST>");
        manager(false, null, u + "/wrap");
        assertTrue(TestServer.waitFor(() -> loaded.size() == 1));
        Ad ad = loaded.get(0);
        // The media file, times, closeAct and click-through all come from the InLine level reached
        // through the wrapper.
        VideoAdInfo info = (VideoAdInfo) ad.getInfo();
        assertEquals(u + "/ad.mp4", info.getAdSources().get(0).getUrl());
        assertEquals(10000, info.getVideoDuration());
        assertEquals(5000, info.getSkipTime());
        assertEquals(8000, info.getCloseTime());
        assertEquals(AdCloseEnum.YES, info.getCloseAct());
        assertEquals("http://ads.example/site", info.getClickThroughUrl());

        // The tracking paths are registered only now; the waits then check that pings from both
        // the wrapper and the inline level arrived.
        server.on("/t/imp", "").on("/t/wimp", "").on("/t/complete", "").on("/t/wcomplete", "");
        runTracking();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/imp") && server.wasRequested("/t/wimp")));
        // Completing the ad queues the complete trackers of both levels, which the following
        // runTracking sends.
        ad.adCompleted();
        runTracking();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/complete") && server.wasRequested("/t/wcomplete")));

        // A wrapper chain that never ends stops after five redirects.
        manager(false, null, u + "/loop");
        assertTrue(TestServer.waitFor(() -> failed.size() == 1));
        // Six requests are the first one plus five redirects; the load then ends in onAdError,
        // making failed.size() one.
        assertEquals(6, server.requests.stream().filter(p -> p.equals("/loop")).count());
    }

    @Test
    public void aWrapperWithoutDurationKeepsTheInlineOneOfItsAd() {
        // One Ad holds an InLine followed by a Wrapper whose Linear has no duration and points at
        // a 20-second ad; the expected 10000 ms shows the InLine duration is kept.
        server.on("/both", inline(u, "").replace("</InLine>", "</InLine><Wrapper><AdSystem>w</AdSystem><Creatives><Creative>"
                + "<Linear/></Creative></Creatives><VASTAdTagURI>" + u + "/vast</VASTAdTagURI></Wrapper>"))
                .on("/vast", inline(u, "").replace("00:00:10", "00:00:20"));
        manager(false, null, u + "/both");
        assertTrue(TestServer.waitFor(() -> loaded.size() == 1));
        assertEquals(10000, ((VideoAdInfo) loaded.get(0).getInfo()).getVideoDuration());
    }

    @Test
    public void eachAdWaitsUntilItsImpressionsAreSentThenTheNextLoads() {
        // Counts IMPRESSION_TRACKED_ACTION broadcasts sent by the module.
        AtomicInteger sent = new AtomicInteger();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.incrementAndGet();
            }
        }, new IntentFilter(AdManager.IMPRESSION_TRACKED_ACTION));
        // The first ad gets a second impression url whose answer is held back one second by the
        // header delay.
        server.on("/two", inline(u, "").replace("<Creatives>", "<Impression>" + u + "/t/imp2</Impression><Creatives>"))
                .on("/vast", inline(u, "")).on("/t/imp", "").on("/t/imp2", new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
        manager(false, null, u + "/two", u + "/vast", u + "/vast");
        // Only one ad loads while its impressions are unsent; the next load waits for them.
        assertTrue(TestServer.waitFor(() -> loaded.size() == 1));
        runTracking();
        assertTrue(TestServer.waitFor(() -> loaded.size() == 2));
        // Two broadcasts by the time the second ad loaded, matching the two impression urls of the
        // first ad.
        assertEquals(2, sent.get());
        // The second ad's impression goes out only now, which lets the third ad load.
        runTracking();
        assertTrue(TestServer.waitFor(() -> loaded.size() == 3));
    }

    @Test
    public void answersWithoutAnAdGiveNoBannerAndAFailureAnError() {
        // A 204 with no body, a VAST with no Ad element, and a server error.
        server.on("/empty", new MockResponse().setResponseCode(204)).on("/nover", "<VAST></VAST>")
                .on("/fail", new MockResponse().setResponseCode(500));
        manager(false, null, u + "/empty", u + "/nover", u + "/fail");
        // The failing url is queued last, so once it fails the two earlier loads have already
        // finished.
        assertTrue(TestServer.waitFor(() -> failed.size() == 1));
        assertEquals(2, loaded.size());
        // Answers without an ad reach onAdLoaded as NoBanner; only the HTTP 500 reaches onAdError.
        assertTrue(loaded.get(0).getInfo() instanceof NoBanner);
        assertTrue(loaded.get(1).getInfo() instanceof NoBanner);
        assertEquals(u + "/fail", failed.get(0).getUrl());
    }

    @Test
    public void cookiesSetByTheAdServerAreSentAgainAfterARestart() throws Exception {
        // One persistent cookie with Max-Age and one session cookie.
        server.on("/vast", new MockResponse().setBody(inline(u, ""))
                .addHeader("Set-Cookie", "uid=42; Max-Age=3600").addHeader("Set-Cookie", "sess=1"));
        manager(true, null, u + "/vast");
        assertTrue(TestServer.waitFor(() -> loaded.size() == 1));
        // takeRequest returns the first recorded request, the first VAST load, which carries no
        // cookie yet.
        assertNull(server.server.takeRequest().getHeader("Cookie"));

        // Dropping the client acts as a new process; only the persistent cookie should survive it.
        restartAdClient();
        manager(true, null, u + "/vast");
        assertTrue(TestServer.waitFor(() -> loaded.size() == 2));
        RecordedRequest again = server.server.takeRequest();
        // Exactly uid=42: the session cookie sess is not sent after the restart.
        assertEquals("uid=42", again.getHeader("Cookie"));
        // The User-Agent is the value given to the AdManager constructor.
        assertEquals("UA", again.getHeader("User-Agent"));
    }
}
