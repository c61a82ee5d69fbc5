/*
 * Tests MainActivity's drawer, its mail and store items, its one-page pager and the config it
 * fetches on each resume, under Robolectric against a TestServer. serve installs a config under
 * both config paths, and configRequests counts hits on them, so a test can wait for the next fetch
 * after controller.pause().resume(). Across resumes, the tests check the dialog and toast taken
 * from the config, night mode and the signature comparison that closes the activity. Before each
 * test, setUp resets the process-wide default night mode and starts a fresh server, and tearDown
 * stops it.
 */
package su.gardatro;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

import su.gardatro.activities.MainActivity;
import su.gardatro.fragments.ChannelListFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 (drawer, support, review, pager) and 3 (config on every resume) of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private TestServer server;

    /**
     * n tags all three fields, so title "T1" pairs with message "M1" and a link ending in "ad1",
     * letting the test tell which dialog was shown.
     */
    static String dialog(String show, String n) {
        return "{\"show_dialog\":\"" + show + "\",\"title\":\"T" + n + "\",\"message\":\"M" + n
                + "\",\"link\":\"http://localhost/ad" + n + "\"}";
    }

    /** Serves the config under both config paths. */
    private void serve(String dialogs, String toast, String signature) {
        // print_sign_to_log is true, and app_signature is the value the activity compares with the
        // package's signature.
        String config = "{\"status\":\"ok\",\"toast_main\":\"" + toast + "\",\"toast_ch_det\":\"\",\"toast_player\":\"\","
                + "\"dialogs\":[" + dialogs + "],\"tv_program_path\":\"" + TestServer.URL + "/tv/\","
                + "\"channels\":[{\"name\":\"First\",\"path\":\"" + TestServer.URL + "/ch1/index.m3u8\",\"path_dvr\":\"none\",\"image\":\"\",\"tv_show_id\":\"1\"}],"
                + "\"block_ad_block\":false,\"print_sign_to_log\":true,\"app_signature\":\"" + signature + "\"}";
        server.on("/dagar_tv_9.json", config).on("/dagar_tv_12.json", config);
    }

    /**
     * Counts every request, including repeats, to either config path, so a later count above a
     * saved one means that a new fetch went out.
     */
    private int configRequests() {
        int n = 0;
        for (String path : server.requests) if (path.equals("/dagar_tv_12.json") || path.equals("/dagar_tv_9.json")) n++;
        return n;
    }

    @Before
    public void setUp() throws Exception {
        // A first start: night mode is not yet on (MainActivity turns it on).
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        server = new TestServer().on("/tv/cur_shows", "[]").start();
        serve(dialog("false", "0"), "", "");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void menuButtonOpensDrawerWhoseItemsOpenMailAndStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is an ImageButton child; clicking each such child
            // opens the drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Robolectric draws no frames: run the scroll step of each frame, so the drawer slides open.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.support, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Dagar TV", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        nav.getMenu().performIdentifierAction(R.id.review, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=su.gardatro&hl=ru", store.getDataString());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        ChannelListFragment page = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelListFragment) page = (ChannelListFragment) f;
        }
        assertNotNull(page);
        // The one page is a ChannelListFragment whose root view is the pager's RecyclerView.
        assertSame(page.getView(), pager.findViewById(R.id.recyclerview));
    }

    @Test
    public void everyResumeFetchesConfigForDialogToastAndSignatureCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package has no signatures (MainActivity's own signature would be ""): give it one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a1b2c3d")};
        // Both dialogs have show_dialog set to true, and the test accepts either one, so it does
        // not depend on which one the activity picks.
        serve(dialog("true", "1") + "," + dialog("true", "2"), "Hello", "0a1b2c3d");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
        // Strips the "T" prefix, so the title "T2" gives n "2".
        String n = title.substring(1);
        assertTrue(title, n.equals("1") || n.equals("2"));
        assertEquals("M" + n, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Да", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the button's click handler start its activity before the intent
        // is read.
        shadowOf(getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost/ad" + n, link.getDataString());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        // Next resume: no dialog to show, an empty message, a one-character signature (skipped).
        int toasts = ShadowToast.shownToastCount();
        int requests = configRequests();
        serve(dialog("false", "3"), "", "0");
        controller.pause().resume();
        assertTrue(TestServer.waitFor(() -> configRequests() > requests));
        TestServer.settle(); // the answer reaches its callback
        // The same dialog object remaining the latest one shows that no new dialog opened on this
        // resume.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The first start created MainActivity once: one dialog and one toast in all.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, toasts);
        assertFalse(activity.isFinishing());

        // Next resume: a differing signature closes the activity.
        serve(dialog("false", "3"), "", "ffff0000");
        controller.pause().resume();
        assertTrue(TestServer.waitFor(activity::isFinishing));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The mismatching signature finishes the activity and adds exactly one toast, even though
        // toast_main is empty.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void configErrorNoDialogsOrLateAnswerShowNoDialogAndLeaveTheScreenUp() {
        server.on("/dagar_tv_12.json", new MockResponse().setResponseCode(500));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two fetches are counted, which the settle comment below ascribes to the activity and the
        // channel list. With the 500 answer, the list gets no rows.
        assertTrue(TestServer.waitFor(() -> configRequests() == 2));
        TestServer.settle(); // both answers reach their callbacks (activity and channel list)
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        assertEquals(0, list.getChildCount());

        // Next resume: a config without dialogs still gives its toast, and no dialog.
        serve("", "Hello", "");
        controller.pause().resume();
        assertTrue(TestServer.waitFor(() -> "Hello".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(controller.get().isFinishing());

        // Next resume: a dialog to show, but the answer comes after the activity is gone.
        int requests = configRequests();
        serve(dialog("true", "1"), "", "");
        // The activity is destroyed right after resuming, so the config answer arrives with no
        // activity left; the test then checks that no dialog appeared.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(TestServer.waitFor(() -> configRequests() > requests));
        TestServer.settle(); // the answer reaches its callback
        assertNull(ShadowDialog.getLatestDialog());
    }
}
