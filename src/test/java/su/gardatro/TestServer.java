package su.gardatro;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a MockWebServer on the port that base_url_conf names, answering each path (the part
 * before "?", or the whole path with its query when that is given) with a body set by the test, 404
 * otherwise; it keeps every request path it saw.
 */
public class TestServer extends Dispatcher {
    public static final int PORT = 8089;
    public static final String URL = "http://localhost:" + PORT;

    public final MockWebServer server = new MockWebServer();
    public final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public TestServer start() throws IOException {
        return start(PORT);
    }

    /** Starts on the given port; 0 takes a free one (tests whose URLs all come from a config). */
    public TestServer start(int port) throws IOException {
        server.setDispatcher(this);
        server.start(port);
        return this;
    }

    public TestServer on(String path, String body) {
        return on(path, new MockResponse().setBody(body));
    }

    public TestServer on(String path, MockResponse response) {
        responses.put(path, response);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public boolean wasRequested(String pathStart) {
        for (String path : requests) {
            if (path.startsWith(pathStart)) return true;
        }
        return false;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        requests.add(path);
        MockResponse response = responses.get(path);
        if (response == null) response = responses.get(path.split("\\?")[0]);
        return response != null ? response : new MockResponse().setResponseCode(404);
    }

    /** Runs the main looper (and waits for network answers) until the condition holds, at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Runs the main looper for about 1 s while network answers arrive, before checking that nothing more happened. */
    public static void settle() {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 20);
    }
}
