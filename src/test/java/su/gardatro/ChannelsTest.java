/*
 * Drives the channel list and the channel detail screen under Robolectric against a TestServer
 * that serves a four-channel config, PNG logos, current shows and per-channel schedules.
 * serveConfig sets the config routes, and startList or startDetail launch a screen and wait for
 * its requests. The tests then check row contents, read the next started intent after a tap or
 * click, and check toasts. The intents show how each path_dvr and path combination picks a screen,
 * and how a schedule entry's Moscow-time start and length become an archive path. setUp clears
 * Glide and starts a fresh server before each test, and tearDown stops it.
 */
package su.gardatro;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import su.gardatro.activities.ChannelDetailActivity;
import su.gardatro.activities.MainActivity;
import su.gardatro.activities.ValvoroPlayer;
import su.gardatro.activities.VideoPlayerActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 (channel rows), 5 (row taps), 6 (channel detail) and 7 (archive). */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    static final String U = TestServer.URL;
    /**
     * PNG bytes served as every channel logo, so that Glide has real image data to decode into
     * each row's and the backdrop's drawable. The flag 0 is Base64.DEFAULT.
     */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /**
     * Only path gets the server prefix; dvr is passed whole, so callers give a full URL, "none" or
     * "". The logo URL is built from the id, so id "2" yields U + "/logo2.png", which setUp
     * serves.
     */
    static String channel(String name, String path, String dvr, String id) {
        return "{\"name\":\"" + name + "\",\"path\":\"" + U + path + "\",\"path_dvr\":\"" + dvr
                + "\",\"image\":\"" + U + "/logo" + id + ".png\",\"tv_show_id\":\"" + id + "\"}";
    }

    /**
     * progress is written as a bare JSON number, and the other fields as strings. The times use
     * the yyyyMMddHHmm form that the later tests parse in Moscow time.
     */
    static String show(String id, String name, String start, String end, int progress) {
        return "{\"nameChannel\":\"" + id + "\",\"nameShow\":\"" + name + "\",\"startTime\":\"" + start
                + "\",\"endTime\":\"" + end + "\",\"description\":\"\",\"dayOfWeek\":\"\",\"progress\":" + progress + "}";
    }

    private TestServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The four channels cover each tap route: a DVR URL with .m3u8, "none" with .json, "" with
     * .m3u8, and a DVR URL with .json. The argument becomes toast_ch_det, the toast the detail
     * screen is expected to show.
     */
    private void serveConfig(String toastDetail) {
        String config = "{\"status\":\"ok\",\"toast_main\":\"\",\"toast_ch_det\":\"" + toastDetail + "\",\"toast_player\":\"\","
                + "\"dialogs\":[{\"show_dialog\":\"false\",\"title\":\"T\",\"message\":\"M\",\"link\":\"http://localhost/\"}],"
                + "\"tv_program_path\":\"" + U + "/tv/\",\"channels\":["
                + channel("First", "/ch1/index.m3u8", U + "/ch1/index-", "1") + ","
                + channel("Second", "/ch2.json", "none", "2") + ","
                + channel("Third", "/ch3/index.m3u8", "", "3") + ","
                + channel("Fourth", "/ch4.json", U + "/ch4/index-", "4") + "],"
                + "\"block_ad_block\":false,\"print_sign_to_log\":false,\"app_signature\":\"\"}";
        // Both config paths get the same body; a later call replaces the routes that setUp set,
        // which is how a test changes toast_ch_det.
        server.on("/dagar_tv_9.json", config).on("/dagar_tv_12.json", config);
    }

    @Before
    public void setUp() throws Exception {
        // Glide outlives a test; its jobs whose answers Robolectric dropped would keep later loads waiting.
        Glide.tearDown();
        server = new TestServer().start();
        // Logos 1 to 4 match the ids that serveConfig gives the four channels.
        for (int i = 1; i <= 4; i++) server.on("/logo" + i + ".png", new MockResponse().setBody(new Buffer().write(PNG)));
        serveConfig("");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Waits for all four rows and for the current-shows request. With withShows set, it also waits
     * for the fourth row's show text, since shows are bound after the rows appear. Without it, the
     * caller must itself wait for any show it expects.
     */
    private RecyclerView startList(boolean withShows) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertTrue(TestServer.waitFor(() -> list.getChildCount() == 4 && server.wasRequested("/tv/cur_shows")
                && (!withShows || ((TextView) list.getChildAt(3).findViewById(R.id.tv_show_name)).getText().length() > 0)));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap reads only the activity
     * that its own click started.
     */
    private Intent tap(RecyclerView list, int row, Class<?> opened) {
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rowsShowChannelsAndCurrentShowsAndTapsOpenByPath() {
        server.on("/tv/cur_shows", "[" + show("1", "News", "202401011200", "202401011300", 40) + ","
                + show("2", "Movie", "202401011200", "202401011300", 75) + ","
                + show("3", "Sport", "202401011200", "202401011300", 10) + ","
                + show("4", "Kids", "202401011200", "202401011300", 90) + "]");
        RecyclerView list = startList(true);
        String[] names = {"First", "Second", "Third", "Fourth"};
        String[] shows = {"News", "Movie", "Sport", "Kids"};
        int[] progress = {40, 75, 10, 90};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], text(row, R.id.channel_name));
            assertEquals(shows[i], text(row, R.id.tv_show_name));
            ProgressBar bar = row.findViewById(R.id.tv_show_progress);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(progress[i], bar.getProgress());
            ImageView logo = row.findViewById(R.id.avatar);
            // Glide loads each logo asynchronously, so every row waits for its drawable instead of
            // checking it at once.
            assertTrue(TestServer.waitFor(() -> logo.getDrawable() != null));
        }

        // A usable DVR path (with shows loaded) opens the detail screen, whatever the path.
        Intent detail = tap(list, 0, ChannelDetailActivity.class);
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("First", detail.getStringExtra("name"));
        assertEquals(U + "/ch1/index.m3u8", detail.getStringExtra("path"));
        assertEquals(U + "/ch1/index-", detail.getStringExtra("path_dvr"));
        assertEquals(U + "/tv/", detail.getStringExtra("tv_program_path"));
        assertEquals(U + "/logo1.png", detail.getStringExtra("image"));
        // The fourth channel has a .json path but also a DVR URL, and it still opens the detail
        // screen, which shows that the DVR path is checked before the path's suffix.
        assertEquals(U + "/ch4.json", tap(list, 3, ChannelDetailActivity.class).getStringExtra("path"));
        // "none" and "" are no DVR path: a .json path goes to ValvoroPlayer, any other to VideoPlayerActivity.
        assertEquals(U + "/ch2.json", tap(list, 1, ValvoroPlayer.class).getStringExtra("path"));
        Intent live = tap(list, 2, VideoPlayerActivity.class);
        assertEquals(U + "/ch3/index.m3u8", live.getStringExtra("path"));
        // The default of true makes this assertion fail unless the intent carries dvr set to
        // false.
        assertFalse(live.getBooleanExtra("dvr", true));
    }

    @Test
    public void withoutCurrentShowsRowsStillShowAndTapsPlayDirectly() {
        // No /tv/cur_shows answer (404): there are no current shows.
        RecyclerView list = startList(false);
        // The request can be seen before its 404 callback has run; settling first makes the empty
        // show names and hidden bars the final state.
        TestServer.settle(); // the 404 answer reaches its callback
        for (int i = 0; i < 4; i++) {
            assertEquals("", text(list.getChildAt(i), R.id.tv_show_name));
            assertEquals(View.INVISIBLE, list.getChildAt(i).findViewById(R.id.tv_show_progress).getVisibility());
        }
        assertEquals("First", text(list.getChildAt(0), R.id.channel_name));
        Intent live = tap(list, 0, VideoPlayerActivity.class);
        assertEquals(U + "/ch1/index.m3u8", live.getStringExtra("path"));
        assertFalse(live.getBooleanExtra("dvr", true));
        assertEquals(U + "/ch4.json", tap(list, 3, ValvoroPlayer.class).getStringExtra("path"));
    }

    /** The extras a row tap puts, for the channel with DVR path /ch1/index-. */
    private Intent detailIntent() {
        // These extras match what the first row's tap put in the earlier test, so the detail
        // screen starts as if it had been opened from the list.
        return new Intent(app, ChannelDetailActivity.class).putExtra("id", "1").putExtra("name", "First")
                .putExtra("path", U + "/ch1/index.m3u8").putExtra("path_dvr", U + "/ch1/index-")
                .putExtra("tv_program_path", U + "/tv/").putExtra("image", U + "/logo1.png");
    }

    /** Starts the detail screen with that channel's schedule. */
    private ChannelDetailActivity startDetail(String days) {
        server.on("/tv/get_all_show_by_id", "{" + days + "}");
        ChannelDetailActivity activity = Robolectric.buildActivity(ChannelDetailActivity.class, detailIntent()).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The detail screen also fetches the config, whose toast_ch_det it shows, so the test
        // waits for that request as well as for the schedule's adapter.
        assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter() != null && server.wasRequested("/dagar_tv_12.json")));
        assertTrue(server.wasRequested("/tv/get_all_show_by_id?id=1"));
        return activity;
    }

    @Test
    public void detailShowsNameBackdropWeekScheduleAndPlaysLive() {
        serveConfig("Detail note");
        // Sunday first in the answer: the screen still lists Monday first.
        ChannelDetailActivity activity = startDetail("\"воскресенье\":[" + show("1", "Late", "202401072345", "202401080030", 0) + "],"
                + "\"понедельник\":[" + show("1", "News", "202401010905", "202401011000", 0) + ","
                + show("1", "Film", "202401011330", "202401011500", 0) + "],"
                + "\"вторник\":[],\"среда\":[],\"четверг\":[],\"пятница\":[],\"суббота\":[]");
        assertEquals("First", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        ImageView backdrop = activity.findViewById(R.id.backdrop);
        // The backdrop loads through Glide and the toast waits on the config answer, so both are
        // awaited together.
        assertTrue(TestServer.waitFor(() -> backdrop.getDrawable() != null && "Detail note".equals(ShadowToast.getTextOfLatestToast())));

        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter schedule = list.getExpandableListAdapter();
        String[] days = {"понедельник", "вторник", "среда", "четверг", "пятница", "суббота", "воскресенье"};
        assertEquals(7, schedule.getGroupCount());
        for (int i = 0; i < 7; i++) assertEquals(days[i], schedule.getGroup(i));
        assertEquals(2, schedule.getChildrenCount(0));
        // Child labels are formatted as hour:minute followed by the name, with no leading zero on
        // the hour, as in "9:05 News" below. The Sunday entry moved to group 6 even though it came
        // first in the answer.
        assertEquals("23:45 Late", schedule.getChild(6, 0));
        list.expandGroup(0);
        // Expanding a group only schedules a layout; running the looper lays out the header and
        // its two children as visible views 0 to 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("понедельник", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("9:05 News", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("13:30 Film", ((TextView) list.getChildAt(2)).getText().toString());

        activity.findViewById(R.id.floating_action_button).performClick();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(U + "/ch1/index.m3u8", live.getStringExtra("path"));
        assertFalse(live.getBooleanExtra("dvr", true));

        // The toolbar's up arrow navigates up to the channel list, the parent that the manifest names
        // (Robolectric keeps no task to go back in, so the tap's target is what can be seen).
        assertTrue(activity.onSupportNavigateUp());
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /**
     * Converts a group/child pair into the list's flat position and then into a visible child
     * index. For example, with group 0 already expanded to two children and group 1 empty, group 2
     * child 0 lies at flat position 5: group 0 at 0, its children at 1 and 2, group 1 at 3 and
     * group 2 at 4.
     */
    private void click(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
    }

    @Test
    public void endedProgrammePlaysItsArchiveAndFutureOneIsNotFound() {
        // Times are Moscow time (UTC+3): 2024-01-01 12:00 is 1704099600 s.
        ChannelDetailActivity activity = startDetail("\"понедельник\":[" + show("1", "Old", "202401011200", "202401011330", 0) + ","
                + show("1", "Future", "209901011200", "209901011300", 0) + "],"
                + "\"вторник\":[],\"среда\":[" + show("1", "Wed", "202401031800", "202401031815", 0) + "],"
                + "\"четверг\":[],\"пятница\":[],\"суббота\":[],\"воскресенье\":[]");
        ExpandableListView list = activity.findViewById(R.id.expandableListView);

        click(list, 0, 0);
        Intent archive = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), archive.getComponent().getClassName());
        // The archive path is the DVR prefix, the start in epoch seconds, then the length in
        // seconds and ".m3u8". A programme from 12:00 to 13:30 gives a length of 90 × 60 = 5400.
        assertEquals(U + "/ch1/index-1704099600-5400.m3u8", archive.getStringExtra("path"));
        assertTrue(archive.getBooleanExtra("dvr", false));
        click(list, 2, 0);
        // This start is two days and six hours later: 1704099600 + 172800 + 21600 = 1704294000.
        // Its 15-minute slot gives 900.
        assertEquals(U + "/ch1/index-1704294000-900.m3u8", shadowOf(app).getNextStartedActivity().getStringExtra("path"));

        click(list, 0, 1);
        // A programme that has not yet aired opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        TestServer.settle(); // the config's answer reaches its callback
        // The only toast: the config's toast_ch_det is empty.
        assertEquals(1, ShadowToast.shownToastCount());
        // The same click shows the not-found toast instead, and it is the only toast counted.
        assertEquals("Архив не найден", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOfChannelWithoutShowShowsNoneEvenInARecycledHolder() {
        server.on("/tv/cur_shows", "[" + show("1", "News", "202401011200", "202401011300", 40) + "]");
        RecyclerView list = startList(false);
        assertTrue(TestServer.waitFor(() -> text(list.getChildAt(0), R.id.tv_show_name).equals("News")));
        // The list reuses the first row's holder for the third channel, which has no current show.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
        // Rebinding the first row's holder to position 2 checks that binding a channel with no
        // current show clears the name and hides the bar, instead of keeping "News" and its
        // progress.
        list.getAdapter().bindViewHolder(holder, 2);
        assertEquals("Third", text(holder.itemView, R.id.channel_name));
        assertEquals("", text(holder.itemView, R.id.tv_show_name));
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.tv_show_progress).getVisibility());
    }

    @Test
    public void programmeEndingWithinHoursIsNoArchiveBeforeOrAfterAnArchiveTap() throws Exception {
        // Schedule times are Moscow time; the device's zone is another (the JVM's).
        SimpleDateFormat moscow = new SimpleDateFormat("yyyyMMddHHmm");
        moscow.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        // The times are built around the real clock, so "Ended" finished an hour ago and "Running"
        // is still on air; both fall within hours of now.
        long now = System.currentTimeMillis(), hour = 3600_000;
        String start = moscow.format(new Date(now - 2 * hour));
        ChannelDetailActivity activity = startDetail("\"понедельник\":[" + show("1", "Ended", start, moscow.format(new Date(now - hour)), 0) + ","
                + show("1", "Running", moscow.format(new Date(now - hour / 2)), moscow.format(new Date(now + hour)), 0) + "],"
                + "\"вторник\":[],\"среда\":[],\"четверг\":[],\"пятница\":[],\"суббота\":[],\"воскресенье\":[]");
        ExpandableListView list = activity.findViewById(R.id.expandableListView);

        // The running programme gives no archive, even though its start is in the past.
        click(list, 0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        click(list, 0, 0);
        // The expected start is the Moscow text parsed back to epoch seconds. The length is 3600
        // because "Ended" runs from two hours ago to one hour ago.
        assertEquals(U + "/ch1/index-" + moscow.parse(start).getTime() / 1000 + "-3600.m3u8",
                shadowOf(app).getNextStartedActivity().getStringExtra("path"));
        // A second tap on the running programme after an archive tap still opens nothing, so
        // nothing from the earlier tap carries over.
        click(list, 0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Архив не найден", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailOutlivesErrorAnswersAndListsMissingDaysEmpty() {
        server.on("/dagar_tv_12.json", new MockResponse().setResponseCode(500))
                .on("/tv/get_all_show_by_id", new MockResponse().setResponseCode(500));
        ChannelDetailActivity activity = Robolectric.buildActivity(ChannelDetailActivity.class, detailIntent()).setup().get();
        assertTrue(TestServer.waitFor(() -> server.wasRequested("/dagar_tv_12.json") && server.wasRequested("/tv/get_all_show_by_id")));
        TestServer.settle(); // both answers reach their callbacks
        // With the schedule request answered 500, no adapter is ever set, and the config failure
        // adds no toast.
        assertNull(((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter());
        assertEquals(0, ShadowToast.shownToastCount());

        // A schedule with Monday alone lists the other six days without programmes.
        ExpandableListAdapter schedule = ((ExpandableListView) startDetail("\"понедельник\":["
                + show("1", "News", "202401010905", "202401011000", 0) + "]").findViewById(R.id.expandableListView)).getExpandableListAdapter();
        assertEquals(7, schedule.getGroupCount());
        assertEquals("9:05 News", schedule.getChild(0, 0));
        // Groups 1 to 6 exist with no children, because the screen always lists seven days even
        // when the answer names only Monday.
        for (int i = 1; i < 7; i++) assertEquals(0, schedule.getChildrenCount(i));
    }
}
