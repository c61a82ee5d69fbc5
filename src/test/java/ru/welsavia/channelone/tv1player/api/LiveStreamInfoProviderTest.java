/*
 * Tests LiveStreamInfoProvider against a MockWebServer whose dispatcher answers by exact path from
 * a map and with 404 otherwise, recording each path in arrival order. setUp gives defaults for
 * whoami (not blocked), session (token tok) and ads (one preroll), which tests override per path.
 * request builds a data source, runs the provider and blocks until either listener callback has
 * fired, after which the recorded paths and the result fields are checked.
 */
package ru.welsavia.channelone.tv1player.api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import su.gardatro.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The provider's rules: URL order, both stream formats, the session token, the proxy check, ads failure. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamInfoProviderTest {
    /**
     * The dispatcher runs off the test thread, hence the concurrent map and copy-on-write list.
     */
    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Set by the listener; a test making a second request resets error itself before it.
     */
    private LiveStreamInfo info;
    private Boolean actualAds;
    private LiveStreamInfoProvider.ErrorType error;

    @Before
    public void setUp() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes any query string, so answers are keyed by path plus query.
                requests.add(request.getPath());
                MockResponse answer = answers.get(request.getPath());
                // Unregistered paths such as /gone and /missing get 404 and stand in for failing
                // urls.
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        on("/whoami", "{\"result\":{\"block_user\":false,\"ip\":\"127.0.0.1\"}}");
        on("/session", "{\"s\":\"tok\"}");
        on("/ads", "{\"result\":{\"preroll\":[\"http://ads/pre\"],\"midroll\":[],\"pauseroll\":[]}}");
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private void on(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private void request(List<String> whoami, List<String> streams, ApiFormat format) {
        // The first stream url is passed on its own and the rest as a separate list, so streams
        // must hold at least one url or get(0) throws.
        LiveStreamApiDataSource source = new LiveStreamApiDataSource(
                streams.get(0), streams.subList(1, streams.size()), url("/ads"), Collections.emptyList(),
                url("/session"), Collections.emptyList(), format, whoami);
        new LiveStreamInfoProvider(RetrofitOkHttpClient.getClient(RuntimeEnvironment.getApplication(), 5000, 5000), source)
                .requestLiveStreamInfo(new LiveStreamInfoProvider.LiveStreamPlaylistListener() {
                    @Override
                    public void onComplete(LiveStreamInfo result, boolean isActualAdConfig) {
                        info = result;
                        actualAds = isActualAdConfig;
                    }

                    @Override
                    public void onError(LiveStreamInfoProvider.ErrorType errorType) {
                        error = errorType;
                    }
                });
        // Fails the test if neither onComplete nor onError sets its field before waitFor gives up.
        assertTrue(TestServer.waitFor(() -> info != null || error != null));
    }

    @Test
    public void ctcListAfterFailingUrlsTakesTokenOnHlsOnly() {
        on("/streams", "{\"country\":\"RU\",\"geo\":\"MOW\",\"hls\":[\"http://cdn/a.m3u8\"],\"mpd\":[\"http://cdn/a.mpd\"],\"mpdp\":[]}");
        // Each list starts with a url that answers 404, so the provider must move on to the next
        // url in both lists.
        request(Arrays.asList(url("/gone"), url("/whoami")), Arrays.asList(url("/missing"), url("/streams")), ApiFormat.CTC);

        // Whoami urls are tried in order until one answers, then the session is fetched, then
        // stream urls in order, then the ads.
        assertEquals(Arrays.asList("/gone", "/whoami", "/session", "/missing", "/streams", "/ads"), requests);
        // For CTC the token is added as ?s=tok to HLS urls only; the MPD url stays as served.
        assertEquals(Collections.singletonList("http://cdn/a.m3u8?s=tok"), info.getLiveHlsStreamPlaylist());
        assertEquals(Collections.singletonList("http://cdn/a.mpd"), info.getLiveMpdStreamPlaylist());
        assertEquals(Collections.singletonList("http://ads/pre"), info.getPreRollUrl());
        assertEquals("RU", info.getCountry());
        // True because the ads request succeeded.
        assertTrue(actualAds);
    }

    @Test
    public void channelOneItemsTakeTokenOnEveryType() {
        // CHANNEL_ONE lists streams as items keyed by MIME type instead of per-format arrays.
        on("/streams", "{\"country\":\"RU\",\"items\":[{\"video/x-hls-live\":\"http://cdn/b.m3u8?q=1\","
                + "\"video/x-mpd-live\":\"http://cdn/b.mpd\",\"video/x-mpdp-live\":\"http://cdn/c.mpd\"}]}");
        request(Collections.singletonList(url("/whoami")), Collections.singletonList(url("/streams")), ApiFormat.CHANNEL_ONE);

        // The HLS url already has a query, so the token is joined with &, giving ?q=1&s=tok; urls
        // without a query get ?s=tok.
        assertEquals(Collections.singletonList("http://cdn/b.m3u8?q=1&s=tok"), info.getLiveHlsStreamPlaylist());
        assertEquals(Collections.singletonList("http://cdn/b.mpd?s=tok"), info.getLiveMpdStreamPlaylist());
        assertEquals(Collections.singletonList("http://cdn/c.mpd?s=tok"), info.getLiveMpdpStreamPlaylist());
    }

    @Test
    public void blockedUserEndsBeforeTheSessionAndNoWhoamiAnswerIsAProxyError() {
        on("/streams", "{\"hls\":[\"http://cdn/a.m3u8\"]}");
        on("/whoami", "{\"result\":{\"block_user\":true,\"ip\":\"10.0.0.1\"}}");
        request(Collections.singletonList(url("/whoami")), Collections.singletonList(url("/streams")), ApiFormat.CTC);
        assertEquals(LiveStreamInfoProvider.ErrorType.PROXY_TYPE_BLOCK, error);
        // A blocked user stops the flow after whoami: no session, stream or ads request is made.
        assertEquals(Collections.singletonList("/whoami"), requests);

        error = null;
        // The only whoami url answers 404, so no whoami answer at all is reported as
        // PROXY_TYPE_ERROR.
        request(Collections.singletonList(url("/gone")), Collections.singletonList(url("/streams")), ApiFormat.CTC);
        assertEquals(LiveStreamInfoProvider.ErrorType.PROXY_TYPE_ERROR, error);
        // requests keeps every path of both runs, so this checks that neither run reached the
        // session.
        assertFalse(requests.contains("/session"));
    }

    @Test
    public void sessionWithoutTokenIsStreamInfoErrorAndUnreachableSessionIsNetworkError() {
        on("/streams", "{\"hls\":[\"http://cdn/a.m3u8\"]}");
        // A session answer without the s field ends as STREAM_INFO, not as a network error.
        on("/session", "{}");
        request(Collections.singletonList(url("/whoami")), Collections.singletonList(url("/streams")), ApiFormat.CTC);
        assertEquals(LiveStreamInfoProvider.ErrorType.STREAM_INFO, error);

        error = null;
        // The connection drops before any answer, reported as NETWORK.
        answers.put("/session", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        request(Collections.singletonList(url("/whoami")), Collections.singletonList(url("/streams")), ApiFormat.CTC);
        assertEquals(LiveStreamInfoProvider.ErrorType.NETWORK, error);
    }

    @Test
    public void failingAdsStillGiveTheStreamsWithoutAds() {
        on("/streams", "{\"hls\":[\"http://cdn/a.m3u8\"]}");
        // Only the ads request fails; the streams and token still come back through onComplete.
        answers.put("/ads", new MockResponse().setResponseCode(500));
        request(Collections.singletonList(url("/whoami")), Collections.singletonList(url("/streams")), ApiFormat.CTC);

        // false marks that no fresh ad config was received; the preroll list is empty and onError
        // is not called.
        assertFalse(actualAds);
        assertEquals(Collections.singletonList("http://cdn/a.m3u8?s=tok"), info.getLiveHlsStreamPlaylist());
        assertTrue(info.getPreRollUrl().isEmpty());
        assertNull(error);
    }
}
