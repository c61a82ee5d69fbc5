/*
 * Tests AdViewer end to end against a local TestServer that serves canned VAST wrapper, inline,
 * pod, MRAID and empty answers, with each %U filled in with the server's own address. Each
 * AdViewer is built from a ComplexSettings whose processing and overlay listeners are one
 * recording proxy, so tests can assert the exact order of callbacks, and whose link opener records
 * the links it is given. Ad views go into a FrameLayout inside a Robolectric activity. Tests
 * advance the main looper by hand to move countdowns, and check network effects by polling the
 * server's request log.
 */
package ru.valvoro.ctc_android_adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlinx.coroutines.Deferred;
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings;
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener;
import ru.valvoro.ctc_android_adsdk.mraid.MraidMeta;
import ru.valvoro.ctc_android_adsdk.mraid.MraidView;
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState;
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType;
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature;
import ru.valvoro.ctc_android_adsdk.view.AdSDKVastViewOverlay;
import ru.valvoro.ctc_android_adsdk.view.OverlayTrackingListener;
import ru.valvoro.ctc_android_adsdk.view.VASTView;
import ru.valvoro.interfaces.adstate.AdMeta;
import ru.valvoro.interfaces.adstate.NoBannerMeta;
import ru.valvoro.interfaces.adstate.VastAdMeta;
import su.gardatro.TestServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the modern ad stack driven through AdViewer, built the way ModernValvoroTVPlayer builds it. */
@RunWith(RobolectricTestRunner.class)
public class AdViewerTest {
    /**
     * A wrapper whose tag URI points at inline.xml on the same server and which adds its own
     * impression and close trackers; the first test expects both of them to fire when the inline
     * ad plays.
     */
    private static final String WRAPPER = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>t</AdSystem>"
            + "<VASTAdTagURI>%U/inline.xml</VASTAdTagURI><Impression>%U/t/wimp</Impression><Creatives><Creative><Linear>"
            + "<TrackingEvents><Tracking event=\"close\">%U/t/close</Tracking></TrackingEvents></Linear></Creative></Creatives>"
            + "</Wrapper></Ad></VAST>";
    /**
     * A 10-second linear ad with pause, resume, click and error trackers, plus extensions for a
     * one-second early skip time, link text Go, clickability and an extra click tracker.
     */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"i\"><InLine><AdSystem>t</AdSystem>"
            + "<Impression>%U/t/imp</Impression><Error>%U/t/error</Error><Creatives><Creative><Linear><Duration>00:00:10</Duration><TrackingEvents>"
            + "<Tracking event=\"pause\">%U/t/pause</Tracking><Tracking event=\"resume\">%U/t/resume</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>%U/landing</ClickThrough><ClickTracking>%U/t/click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"500\">%U/ad.mp4</MediaFile></MediaFiles></Linear></Creative>"
            + "</Creatives><Extensions><Extension type=\"skipTime2\">00:00:01</Extension><Extension type=\"linkTxt\">Go</Extension>"
            + "<Extension type=\"isClickable\">1</Extension><Extension type=\"addClick\">%U/t/addclick</Extension></Extensions>"
            + "</InLine></Ad></VAST>";
    // Two ads: the first (with a VAST 4 event the SDK does not track) is closed before its skip time.
    private static final String POD = "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><Impression>%U/t/imp1</Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:10</Duration><TrackingEvents><Tracking event=\"loaded\">%U/t/loaded"
            + "</Tracking></TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\">%U/a1.mp4</MediaFile></MediaFiles></Linear>"
            + "</Creative></Creatives><Extensions><Extension type=\"skipTime2\">00:00:01</Extension><Extension type=\"skipTime\">"
            + "00:00:03</Extension></Extensions></InLine></Ad><Ad id=\"a2\"><InLine><Impression>%U/t/imp2</Impression><Creatives>"
            + "<Creative><Linear><Duration>00:00:10</Duration><MediaFiles><MediaFile type=\"video/mp4\">%U/a2.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    // Not well-formed XML, as MRAID markup usually is, so it is not taken for VAST.
    private static final String MRAID = "<html><head><script src=\"mraid.js\"></script></head><body><p>ad<br></body></html>";

    private final TestServer server = new TestServer();
    /**
     * Callback method names in call order. A copy-on-write list lets appends from any thread
     * coexist with the test thread reading or comparing the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Links the settings' opener was asked to open.
     */
    private final List<String> opened = new CopyOnWriteArrayList<>();
    private String url;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. url is built from the port it actually got,
        // which is why the answers are filled in only here.
        server.start(0);
        url = "http://localhost:" + server.server.getPort();
        server.on("/wrapper.xml", WRAPPER.replace("%U", url)).on("/inline.xml", INLINE.replace("%U", url))
                .on("/mraid.html", MRAID).on("/empty", "")
                .on("/pod.xml", POD.replace("%U", url));
        // setup takes the activity through create, start and resume, so views added to container
        // are attached and can be clicked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private AdViewer viewer(String path) {
        // One dynamic proxy implements both listener interfaces and records the name of every
        // method called on it. It returns null, so it only fits methods with void or object
        // results.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VastProcessingListener.class, OverlayTrackingListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        AdSDKVastViewOverlay overlay = new AdSDKVastViewOverlay(container.getContext());
        overlay.setTrackingListener((OverlayTrackingListener) recorder);
        // ComplexSettings gets the container and its context as suppliers, the recorder as
        // processing listener, the overlay built above, and a link opener that stores each link in
        // opened.
        ComplexSettings settings = new ComplexSettings(() -> container, container::getContext, null,
                new SupportedNativeFeature[0], new String[0], MraidState.loading, false, PlacementType.inline,
                link -> {
                    opened.add(link);
                    return Unit.INSTANCE;
                }, link -> Unit.INSTANCE, Collections::emptyMap, (VastProcessingListener) recorder, () -> overlay, null, false);
        return new AdViewer(settings, url + path);
    }

    private static <T> T await(Deferred<T> deferred) {
        // Fails the test if the deferred does not complete within waitFor's limit, instead of
        // blocking, then reads the result without suspending.
        assertTrue(TestServer.waitFor(deferred::isCompleted));
        return deferred.getCompleted();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the test looks at the
        // views.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void wrapperIsFollowedAndTheOverlayButtonsWork() {
        AdViewer viewer = viewer("/wrapper.xml");
        // Preparing follows the wrapper through to the inline ad, so the result is VAST metadata
        // and both processing callbacks fire.
        assertTrue(await(viewer.prepareAd()) instanceof VastAdMeta);
        assertTrue(events.contains("gotWrapperAd") && events.contains("endProcessingAd"));

        Deferred<?> play = viewer.playAd();
        // The wrapper's impression and close tracking travel with the ad it points at.
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/imp") && server.wasRequested("/t/wimp")));
        VASTView vast = (VASTView) container.getChildAt(0);
        TextView countdown = vast.findViewById(R.id.countdownTextV);
        // The countdown starts from the inline ad's 10-second duration.
        assertTrue(countdown.getText().toString().startsWith("10 "));
        View close = vast.findViewById(R.id.closeAdV);
        assertEquals(View.GONE, close.getVisibility());
        // Advancing 1.5 s passes the one-second early skip time, so the close button appears and
        // the countdown has moved down.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(countdown.getText().toString().startsWith("8 "));

        TextView open = vast.findViewById(R.id.openAdV);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals("Go", open.getText().toString());
        Intent landing = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "/landing"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a handler for the landing ACTION_VIEW intent lets the click start an
        // activity, which the shadow records.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(landing, browser);
        click(vast, R.id.openAdV);
        assertEquals(landing.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // A click-through fires both click trackers and pauses the ad, which fires its pause
        // tracker.
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/click") && server.wasRequested("/t/addclick")
                && server.wasRequested("/t/pause")));

        click(vast, R.id.playButtonV);
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/resume")));
        click(vast, R.id.closeAdV);
        // Closing completes the play job and removes the view; the close tracker comes from the
        // wrapper.
        await(play);
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/close")));
        assertEquals(0, container.getChildCount());
        // The exact sequence, with no repeated calls, is part of what is tested.
        assertEquals(Arrays.asList("gotWrapperAd", "endProcessingAd", "startPlayingAd", "trackGoTo", "trackOnPlay",
                "trackOnClose", "endPlayingAd"), events);
    }

    @Test
    public void playerErrorHitsTheErrorUrlAndEndsTheAd() {
        AdViewer viewer = viewer("/inline.xml");
        // playAd is called here without prepareAd, and the impression still fires.
        Deferred<?> play = viewer.playAd();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/imp")));
        // The player is reached through the ad view so a source error can be injected; it must hit
        // the inline ad's error URL and end the ad, leaving the container empty.
        PlayerView playerView = container.getChildAt(0).findViewById(R.id.playerViewV);
        ((SimpleExoPlayer) playerView.getPlayer()).simulateError(ExoPlaybackException.createForSource(new IOException("bad")));
        await(play);
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/error")));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void adClosedBeforeItsSkipTimeLeavesTheNextAdUnskippable() {
        viewer("/pod.xml").playAd();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/imp1")));
        VASTView vast = (VASTView) container.getChildAt(0);
        // 1.5 s passes the first ad's one-second early skip time, so its close button works before
        // its three-second skip time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        click(vast, R.id.closeAdV);
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/t/imp2")));
        // 3.5 s more runs over three seconds into the second ad, which has no skip extensions; its
        // skip button must stay GONE, so nothing from the first ad carries over.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.GONE, vast.findViewById(R.id.skipAdV).getVisibility());
    }

    @Test
    public void playerLayerReportsItsEndOnceInSecondsAndNoPlayingWhilePaused() {
        List<Object> reported = new CopyOnWriteArrayList<>();
        PlayerLayerView layer = new PlayerLayerView(activity);
        container.addView(layer);
        layer.setListener((PlayerLayerViewDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerLayerViewDelegate.class}, (proxy, method, args) -> {
                    // Keeps the second argument of each delegate call; the assertions below look
                    // in it for PlayerState values and Double times.
                    reported.add(args[1]);
                    return null;
                }));
        layer.playUrl(url + "/ad.mp4");
        // Pause comes before the looper has run anything, and the layer must still end up not
        // playing.
        layer.pause();
        shadowOf(getMainLooper()).idle();
        assertFalse(layer.isPlaying());

        layer.play();
        ((SimpleExoPlayer) ((PlayerView) layer.findViewById(R.id.playerViewV)).getPlayer()).setDuration(1000);
        // With a 1000 ms duration, any time reported in seconds stays at or below 1.0, while a
        // millisecond value would fail the loop below.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        int end = reported.indexOf(PlayerState.PlayedToTheEnd);
        // end > 0 needs something reported before the end state, and equal first and last indexes
        // mean the end is reported once.
        assertTrue(end > 0);
        assertEquals(end, reported.lastIndexOf(PlayerState.PlayedToTheEnd));
        for (Object value : reported) {
            assertFalse(value instanceof Double && (Double) value > 1.0);
        }
    }

    @Test
    public void mraidAnswerShowsTheMraidView() throws Exception {
        AdViewer viewer = viewer("/mraid.html");
        assertTrue(await(viewer.prepareAd()) instanceof MraidMeta);
        Deferred<?> play = viewer.playAd();
        assertTrue(TestServer.waitFor(() -> container.getChildCount() == 1
                && ((MraidView) container.getChildAt(0)).getChildCount() > 0));
        WebView web = (WebView) ((MraidView) container.getChildAt(0)).getChildAt(0);
        // The markup is loaded with the asset folder as base URL, so its relative mraid.js
        // resolves to the app asset; opening that asset fails the test if it is missing.
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(MRAID, shadowOf(web).getLastLoadDataWithBaseURL().data);
        activity.getAssets().open("mraid.js").close();

        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        // Finishing the page load must tell the ad it is viewable.
        assertEquals("mraid.fireViewableChangeEvent(true);", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://open?url=http%3A%2F%2Fshop%2F"));
        assertEquals(Arrays.asList("http://shop/"), opened);
        assertFalse(play.isCompleted());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close");
        await(play);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void emptyAnswerIsNoBannerAndYandexFailureFallsBackToTheUrl() {
        AdViewer empty = viewer("/empty");
        // An empty answer gives the shared no-banner value, and playing it ends without adding a
        // view.
        assertSame(NoBannerMeta.INSTANCE, await(empty.prepareAd()));
        await(empty.playAd());
        assertEquals(0, container.getChildCount());

        // The Yandex stand-in answers with a failure; the URL itself is then fetched.
        AdViewer yandex = viewer("/inline.xml?yad_pageid=1&yad_impid=2");
        // A URL with yad_ page and impression parameters still yields VAST metadata, and the
        // server log shows the URL itself, query included, was requested.
        AdMeta meta = await(yandex.prepareAd());
        assertTrue(meta instanceof VastAdMeta);
        assertTrue(server.requests.contains("/inline.xml?yad_pageid=1&yad_impid=2"));
    }
}
