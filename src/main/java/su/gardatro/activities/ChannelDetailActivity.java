/*
 * Shows one channel: its name and backdrop, a button that plays the live stream, and a week of
 * programmes whose rows open recordings. onCreate reads the channel's extras from the launching
 * intent. It then sends two asynchronous Retrofit requests: one for the schedule at the channel's
 * own program URL, and one for a config whose message may be shown as a toast. The schedule
 * callback builds seven Monday-to-Sunday groups of time-and-title rows and wires row taps to
 * playArchive. playArchive checks that the programme has ended, then opens VideoPlayerActivity on
 * an archive playlist. All time parsing shares one Moscow-zoned dateFormat.
 */
package su.gardatro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import su.gardatro.AppLogger;
import su.gardatro.R;
import su.gardatro.adapters.ChannelExpandableAdapter;
import su.gardatro.retrofit.ConfGetterAPI;
import su.gardatro.retrofit.model.Conf;
import su.gardatro.retrofit.model.CurShow;

public class ChannelDetailActivity extends AppCompatActivity  {

    /**
     * Group labels for the list: a copy of showsByDay's keys in their Monday-first order, rebuilt
     * on each schedule response.
     */
    private List<String> days;
    /**
     * Maps each weekday name to its display rows, one row per programme in server order; it goes
     * to the adapter together with days.
     */
    private LinkedHashMap<String, List<String>> showsByDay;
    /**
     * A scratch list that is given a fresh ArrayList before each weekday is filled, so every day
     * keeps its own list inside showsByDay.
     */
    private List<String> dayItems;
    private ExpandableListAdapter adapter;
    private ExpandableListView expandableListView;
    private String id;
    private String name;
    /**
     * Live stream URL from the intent, handed to the player by the floating button.
     */
    private String path;
    private String image;
    /**
     * Archive URL prefix; playArchive appends the start and duration in seconds to it.
     */
    private String pathDvr;
    /**
     * Base URL of the schedule service, taken from the intent rather than from resources.
     */
    private String tvProgramPath;
    /**
     * Parsed bounds of the last programme sent to the archive player.
     */
    private Date dvrStart;
    private Date dvrEnd;
    /**
     * Used only by formatTime; the Moscow zone makes HOUR_OF_DAY the schedule's clock hour
     * whatever the device zone is.
     */
    private Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
    /**
     * Start and end strings of the last tapped row, in the twelve-digit form that dateFormat
     * parses.
     */
    private String selectedStart;
    private String selectedEnd;
    private FloatingActionButton fab;
    /**
     * Holds the schedule client first, then is overwritten by the config client; the schedule Call
     * was already created, so the reassignment does not touch it.
     */
    private Retrofit retrofit;
    /**
     * Twelve-digit pattern, e.g. 202301010905 for 09:05 on 1 January 2023; onCreate sets its zone
     * to Moscow before any request is sent.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    /**
     * Turns a "yyyyMMddHHmm" string into hour and minute text. Minutes are padded to two digits,
     * but hours are padded only for midnight. For example "202301010905" gives "9:05" and
     * "202301010000" gives "00:00". Null or unparseable input returns "error". The shared
     * dateFormat and calendar are reused here, both in Moscow time, so the text is the schedule's
     * own clock time.
     */
    private String formatTime(String value) {
        String time = "error";
        Date date;
        try {
            date = dateFormat.parse(value);
            calendar.setTime(date);
            String timeHour;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            if (hour == 0) {
                timeHour = "00";
            } else {
                timeHour = String.valueOf(hour);
            }
            time = timeHour + ":";
            if (minute == 0) {
                time = time + "00";
            } else if (minute > 0 && minute < 10) {
                time = time + "0" + minute;
            } else {
                time = time + minute;
            }
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Glide fetches the intent's image URL asynchronously into the collapsing toolbar's backdrop,
     * tied to this activity's lifecycle.
     */
    private void loadBackdrop(String image) {
        ImageView imageView = findViewById(R.id.backdrop);

        Glide.with(this).load(image).into(imageView);
    }


    /**
     * The current instant is read from a GMT calendar and returned unshifted: schedule times are
     * parsed in Moscow's zone, so both are true instants. Only the millis matter to the before()
     * check in isPastTime.
     */
    private Date getMoscowTime() {
        Date date;
        TimeZone zone;
        Calendar calendar;

        Calendar gmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        date = gmtCalendar.getTime();

        long t = date.getTime();

        zone = TimeZone.getTimeZone("Europe/Moscow");

        calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(t);

        return calendar.getTime();

    }

    /**
     * Called with a tapped row's start and end strings. The path is pathDvr, then the start as
     * epoch seconds, a dash, the length in seconds, and ".m3u8". For a programme from 09:00 to
     * 10:30 the length is 5400, so the path ends in "-5400.m3u8" after the start seconds. A start
     * string that cannot be parsed, or a failed launch, is caught and only logged.
     */
    public void playArchive(String dvrDate, String dvrDateEnd) {
        long start = 0;
        long end = 0;

        // The end, not the start, must be before now, so a programme still on air or still to come
        // gets the not-found toast.
        if (isPastTime(dvrDateEnd)) {
            try {
                dvrStart = dateFormat.parse(dvrDate);
                dvrEnd = dateFormat.parse(dvrDateEnd);
                // Date.getTime counts milliseconds from the epoch, so dividing by 1000 gives
                // seconds; because the strings were parsed as Moscow time, these are true instants
                // whatever the device zone.
                start = dvrStart.getTime() / 1000;
                end = dvrEnd.getTime() / 1000;
                // end - start is the length of the programme, not its end time.
                String archivePath = pathDvr + start + "-" + (end - start) + ".m3u8";
                AppLogger.getInstance().log(archivePath);
                // The player gets dvr=true with the archive path; the floating button sends
                // dvr=false with the live path.
                startActivity(new Intent(this.getApplicationContext(), VideoPlayerActivity.class).putExtra("dvr", true).putExtra("path", archivePath));
            } catch (Exception e) {
                AppLogger.getInstance().log("Exeption");
            }
        } else {
            Toast.makeText(this.getApplicationContext(), "Архив не найден", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Returns true only if the parsed time is strictly before the current time. A null or
     * unparseable string returns false, which playArchive treats as "archive not found".
     */
    public boolean isPastTime(String date) {
        Date parsed;
        try {
            parsed = dateFormat.parse(date);
            AppLogger.getInstance().log("Moscow - " + getMoscowTime() + " Check time " + parsed + " " + parsed.before(getMoscowTime()));
            return parsed.before(getMoscowTime());

        } catch (Exception e) {
            AppLogger.getInstance().log(e.getMessage());

        }
        return false;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
        // Schedule strings are Moscow time: every parse (isPastTime, playArchive, formatTime) uses
        // that zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        // Makes dark mode the default for AppCompat activities; MainActivity sets the same before
        // its super.onCreate.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);


        // getStringExtra returns null for any extra that is absent. id becomes the schedule query,
        // and tv_program_path becomes a Retrofit base URL below.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        path = getIntent().getStringExtra("path");
        pathDvr = getIntent().getStringExtra("path_dvr");
        image = getIntent().getStringExtra("image");
        tvProgramPath = getIntent().getStringExtra("tv_program_path");
        expandableListView = findViewById(R.id.expandableListView);
        fab = findViewById(R.id.floating_action_button);


        // Plays the live stream: dvr=false with the path extra.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), VideoPlayerActivity.class).putExtra("dvr", false).putExtra("path", path));
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null because setSupportActionBar has just installed the toolbar; this shows the up
        // arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(name);
        loadBackdrop(image);

        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit's builder throws if this is null or if its path does not end in a slash, which
        // would crash onCreate.
        builder.baseUrl(tvProgramPath);
        builder.addConverterFactory(GsonConverterFactory.create());
        retrofit = builder.build();
        ConfGetterAPI apiService = retrofit.create(ConfGetterAPI.class);

        // The response is one JSON object mapping weekday names to lists of programmes, read
        // through CurShow's start, end and title getters.
        Call<Map<String, List<CurShow>>> call = apiService.getAllShowsById(id);
        // Retrofit runs the request off the main thread and delivers these callbacks on Android's
        // main thread, so they may touch the list view directly.
        call.enqueue(new Callback<Map<String, List<CurShow>>>() {
            @Override
            public void onResponse(Call<Map<String, List<CurShow>>> call, Response<Map<String, List<CurShow>>> response) {


                // An unsuccessful response has no body: the schedule stays empty, as on failure. A
                // missing weekday key gives that day no programmes. The LinkedHashMap
                // keeps insertion order, Monday first, so group index 0 to 6 matches the switch in
                // onChildClick.
                if (response.body() == null) return;
                for (String day : new String[]{"понедельник", "вторник", "среда", "четверг", "пятница", "суббота", "воскресенье"}) {
                    if (response.body().get(day) == null) response.body().put(day, new ArrayList<CurShow>());
                }
                // Rebuilt from scratch on each response, so groups never pile up.
                showsByDay = new LinkedHashMap<>();
                dayItems = new ArrayList<>();


                // Each row is formatTime of the start plus the title: start 202301012030 with
                // title News gives "20:30 News", and an unparseable start gives "error News".
                for (CurShow item : response.body().get("понедельник")) {
                    String timeAndTitle = formatTime(item.getStartTime());
                    timeAndTitle = timeAndTitle + " " + item.getNameShow();
                    dayItems.add(timeAndTitle);
                }
                showsByDay.put("понедельник", dayItems);

                dayItems = new ArrayList<>();
                for (CurShow item : response.body().get("вторник")) {
                    String timeAndTitle = formatTime(item.getStartTime());
                    timeAndTitle = timeAndTitle + " " + item.getNameShow();
                    dayItems.add(timeAndTitle);
                }
                showsByDay.put("вторник", dayItems);


                dayItems = new ArrayList<>();
                for (CurShow item : response.body().get("среда")) {
                    String timeAndTitle = formatTime(item.getStartTime());
                    timeAndTitle = timeAndTitle + " " + item.getNameShow();
                    dayItems.add(timeAndTitle);
                }
                showsByDay.put("среда", dayItems);


                dayItems = new ArrayList<>();
                for (CurShow item : response.body().get("четверг")) {
                    String timeAndTitle = formatTime(item.getStartTime());
                    timeAndTitle = timeAndTitle + " " + item.getNameShow();
                    dayItems.add(timeAndTitle);
                }
                showsByDay.put("четверг", dayItems);


                dayItems = new ArrayList<>();
                for (CurShow item : response.body().get("пятница")) {
                    String timeAndTitle = formatTime(item.getStartTime());
                    timeAndTitle = timeAndTitle + " " + item.getNameShow();
                    dayItems.add(timeAndTitle);
                }
                showsByDay.put("пятница", dayItems);


                dayItems = new ArrayList<>();
                for (CurShow item : response.body().get("суббота")) {
                    String timeAndTitle = formatTime(item.getStartTime());
                    timeAndTitle = timeAndTitle + " " + item.getNameShow();
                    dayItems.add(timeAndTitle);
                }
                showsByDay.put("суббота", dayItems);


                dayItems = new ArrayList<>();
                for (CurShow item : response.body().get("воскресенье")) {
                    String timeAndTitle = formatTime(item.getStartTime());
                    timeAndTitle = timeAndTitle + " " + item.getNameShow();
                    dayItems.add(timeAndTitle);
                }
                showsByDay.put("воскресенье", dayItems);


                // Copies the keys in insertion order for use as the adapter's group labels.
                days = new ArrayList<>(showsByDay.keySet());


                adapter = new ChannelExpandableAdapter(getApplicationContext(), days, showsByDay);

                expandableListView.setAdapter(adapter);

                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // groupPosition picks the weekday list and childPosition indexes into it.
                        // This works because the rows were built from the same lists in the same
                        // order, so row i is show i. Any other group index skips straight to the
                        // log.
                        switch (groupPosition) {
                            case 0:
                                selectedStart = response.body().get("понедельник").get(childPosition).getStartTime();
                                selectedEnd = response.body().get("понедельник").get(childPosition).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 1:

                                selectedStart = response.body().get("вторник").get(childPosition).getStartTime();
                                selectedEnd = response.body().get("вторник").get(childPosition).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 2:
                                selectedStart = response.body().get("среда").get(childPosition).getStartTime();
                                selectedEnd = response.body().get("среда").get(childPosition).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 3:
                                selectedStart = response.body().get("четверг").get(childPosition).getStartTime();
                                selectedEnd = response.body().get("четверг").get(childPosition).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 4:
                                selectedStart = response.body().get("пятница").get(childPosition).getStartTime();
                                selectedEnd = response.body().get("пятница").get(childPosition).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 5:
                                selectedStart = response.body().get("суббота").get(childPosition).getStartTime();
                                selectedEnd = response.body().get("суббота").get(childPosition).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                            case 6:
                                selectedStart = response.body().get("воскресенье").get(childPosition).getStartTime();
                                selectedEnd = response.body().get("воскресенье").get(childPosition).getEndTime();
                                playArchive(selectedStart, selectedEnd);
                                break;
                        }
                        AppLogger.getInstance().log(groupPosition + " " + childPosition + " " + id);
                        // Returning false tells the list view the click was not consumed.
                        return false;
                    }

                });
            }

            @Override
            public void onFailure(Call<Map<String, List<CurShow>>> call, Throwable t) {

                // On a network or parse failure nothing is built: the list has no adapter and
                // shows no programmes.
                AppLogger.getInstance().log("ChannelDetailActivity | onFailure | No Good ");

                AppLogger.getInstance().log(t.getMessage());
            }
        });


        // A second, independent request to the config service named by a string resource; it may
        // finish before or after the schedule.
        Retrofit.Builder builderConf = new Retrofit.Builder();
        builderConf.baseUrl(getString(R.string.base_url_conf));
        builderConf.addConverterFactory(GsonConverterFactory.create());
        retrofit = builderConf.build();
        ConfGetterAPI apiServiceConf = retrofit.create(ConfGetterAPI.class);

        Call<Conf> callConf = apiServiceConf.getConf();
        callConf.enqueue(new Callback<Conf>() {
            @Override
            public void onResponse(Call<Conf> call, Response<Conf> response) {
                // A failed HTTP status has no body, and so no message.
                String message = response.body() == null ? null : response.body().getToast_ch_det();
                if ((message != null) && (message.length() > 0))
                    AppLogger.getInstance().showToast(getApplicationContext(), message);
            }

            @Override
            public void onFailure(Call<Conf> call, Throwable t) {
                // Failure shows a fixed toast, unlike the schedule request, which only logs.
                AppLogger.getInstance().showToast(getApplicationContext(), "onFailure retrofit callback Main");
            }
        });


    }
}
