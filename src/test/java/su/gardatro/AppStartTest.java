/*
 * Starts the launcher activity under Robolectric against a local TestServer and checks that the
 * channel list shows each channel's name beside its current show. Both config paths answer with
 * the same two-channel config, and the current-shows path answers with one show per channel. The
 * server is built with its routes and started in setUp, then stopped in tearDown, so each test
 * gets its own routes.
 */
package su.gardatro;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import su.gardatro.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Each channel's tv_show_id ("1", "2") matches a nameChannel value in SHOWS, so the test
     * expects "First" to get "News" and "Second" to get "Movie". A path_dvr of "none" gives
     * neither channel an archive path.
     */
    static final String CONFIG = "{\"status\":\"ok\",\"toast_main\":\"\",\"toast_ch_det\":\"\",\"toast_player\":\"\","
            + "\"dialogs\":[{\"show_dialog\":\"false\",\"title\":\"T\",\"message\":\"M\",\"link\":\"http://localhost/\"}],"
            + "\"tv_program_path\":\"" + TestServer.URL + "/tv/\","
            + "\"channels\":[{\"name\":\"First\",\"path\":\"" + TestServer.URL + "/ch1/index.m3u8\",\"path_dvr\":\"none\",\"image\":\"\",\"tv_show_id\":\"1\"},"
            + "{\"name\":\"Second\",\"path\":\"" + TestServer.URL + "/ch2.json\",\"path_dvr\":\"none\",\"image\":\"\",\"tv_show_id\":\"2\"}],"
            + "\"block_ad_block\":false,\"print_sign_to_log\":false,\"app_signature\":\"\"}";
    static final String SHOWS = "[{\"nameChannel\":\"1\",\"nameShow\":\"News\",\"startTime\":\"202401011200\",\"endTime\":\"202401011300\",\"description\":\"\",\"dayOfWeek\":\"\",\"progress\":40},"
            + "{\"nameChannel\":\"2\",\"nameShow\":\"Movie\",\"startTime\":\"202401011200\",\"endTime\":\"202401011300\",\"description\":\"\",\"dayOfWeek\":\"\",\"progress\":75}]";

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().on("/dagar_tv_9.json", CONFIG).on("/dagar_tv_12.json", CONFIG)
                .on("/tv/cur_shows", SHOWS).start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void launcherActivityShowsTheChannelRows() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The shows come from a separate request after the channels, so a check of the child count
        // alone could read rows whose shows are not yet bound. Waiting also for the second row's
        // show name makes the equality checks below see finished rows.
        assertTrue(TestServer.waitFor(() -> list.getChildCount() == 2
                && ((TextView) list.getChildAt(1).findViewById(R.id.tv_show_name)).getText().length() > 0));
        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.channel_name)).getText().toString());
        assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.tv_show_name)).getText().toString());
        assertEquals("Movie", ((TextView) list.getChildAt(1).findViewById(R.id.tv_show_name)).getText().toString());
    }
}
