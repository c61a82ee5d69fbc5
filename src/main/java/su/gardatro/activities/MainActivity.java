/*
 * Entry screen: a toolbar with a navigation drawer, and a view pager holding a single channel-list
 * page. The drawer offers a support mail composer and the app's store page. Each onResume fetches
 * a remote config with one-second timeouts and applies it. It may show a randomly picked ad dialog
 * whose button opens the ad's link, and may show a toast. It closes the activity when the config
 * names a signing certificate other than this package's own. A failed request changes nothing.
 */
package su.gardatro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import su.gardatro.AppLogger;
import su.gardatro.R;
import su.gardatro.fragments.ChannelListFragment;
import su.gardatro.retrofit.ConfGetterAPI;
import su.gardatro.retrofit.model.Conf;
import su.gardatro.retrofit.model.Dialog;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private DrawerLayout drawerLayout;

    /**
     * Shared by every onResume request. One-second connect, write and read timeouts make a slow
     * config server fail fast into the empty onFailure, so the screen works without its config.
     */
    final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .writeTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .build();

    /**
     * One tab holding the channel list. Fragments are added before setAdapter because the adapter
     * is not notified of later additions.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ChannelListFragment(), "Online TV");
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns the first signing certificate as Signature.toCharsString's hex text, or an empty
     * string when the package info cannot be read. onResume compares the result with the config's
     * app_signature, so an empty result differs from any configured value longer than one
     * character and closes the activity.
     */
    private String getAppSignature() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return info.signatures[0].toCharsString();
        } catch (Exception e) {
            AppLogger.getInstance().log("No good sign");
        }
        return "";
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the dark theme is in place when AppCompat sets up this
        // activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read once at start and passed to log.
        String sign = getAppSignature();
        AppLogger.getInstance().log(sign);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        // The up control shows a menu icon; its taps arrive in onOptionsItemSelected as
        // android.R.id.home and open the drawer.
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionbar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer starts closed.
        drawerLayout.closeDrawers();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // support opens a chooser for a mail composer with a fixed recipient and
                        // subject; review opens the app's store page; any other item does nothing.
                        switch (menuItem.getItemId()) {
                            case R.id.support:
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dagar TV");
                                // The message/rfc822 type limits the chooser to apps that handle
                                // mail.
                                emailIntent.setType("message/rfc822");
                                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                                break;
                            case R.id.review:
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=su.gardatro&hl=ru"));
                                startActivity(browserIntent);
                                break;
                        }



                        // Returning false leaves the tapped item unmarked as selected in the
                        // drawer.
                        return false;
                    }
                });


        viewPager = findViewById(R.id.viewpager);
        // Null-checked so a layout without a pager still loads, just with no tabs.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opens the drawer from the start edge, which is the left edge in left-to-right
                // layouts.
                drawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on every resume, not only once, so returning from another screen refetches the config
     * and may show another ad or toast, or close the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getString(R.string.base_url_conf));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(httpClient);
        Retrofit retrofit = builder.build();
        ConfGetterAPI apiService = retrofit.create(ConfGetterAPI.class);

        Call<Conf> call = apiService.getConf();
        call.enqueue(new Callback<Conf>() {
            @Override
            public void onResponse(Call<Conf> call, Response<Conf> response) {
                // A failed HTTP status has no body: nothing to show or check, as on failure.
                if (response.body() == null) return;
                ArrayList<Dialog> adsArray = response.body().getDialogs();

                // The ad is picked uniformly at random. An empty or absent ads list gives no ad.
                final Dialog ad = (adsArray == null || adsArray.isEmpty()) ? null
                        : adsArray.get(new Random().nextInt(adsArray.size()));
                // Null counts as false. When the flag is true the signature is read again and the
                // result is not kept.
                Boolean deleteFile = response.body().getPrint_sign_to_log();
                if (deleteFile != null) {
                    if (deleteFile) {
                        getAppSignature();
                    }
                }

                // A dialog appears only when the show field parses as "true", ignoring case. Null
                // or any other text counts as false. An activity already finished or destroyed
                // (left or recreated meanwhile) shows none: its window is gone.
                if (ad != null && Boolean.parseBoolean(ad.getShow_dialog()) && !isFinishing() && !isDestroyed()) {
                    // The builder takes the activity rather than the application context because a
                    // dialog needs an activity window.
                    AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);

                    dlg.setTitle(ad.getTitle())
                            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                // Opens the ad's link with ACTION_VIEW; the dialog has no negative
                                // button.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink()));
                                    startActivity(browserIntent);
                                }
                            })
                            .setMessage(ad.getMessage());

                    dlg.create();
                    dlg.show();
                }

                String message = response.body().getToast_main();
                if ((message != null) && (message.length() > 0)) {
                    AppLogger.getInstance().showToast(getApplicationContext(), message);
                }

                // A null or one-character value skips the check. With any other value, text equal
                // to this package's certificate leaves the activity open, while anything else
                // shows a toast and finish closes it.
                String s = response.body().getApp_signature();

                if ((s != null) && (s.length() > 1) && !getAppSignature().equals(s)) {
                    AppLogger.getInstance().showToast(getApplicationContext(), "Что-ыто пошло не так (((");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Conf> call, Throwable t) {

            }
        });
    }

    /**
     * Pages are fragments in the order they were added, paired by index with their titles.
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold the
     * fragment for that position.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            // The page count is the number of added fragments, which is 1 here.
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }
}
