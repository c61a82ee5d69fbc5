/*
 * Loads a channel configuration over HTTP, then the list of shows now on air, and shows the
 * channels as rows in a RecyclerView. onCreateView returns the still-empty list at once and
 * enqueues the configuration request. Its success stores the channels and the program base URL in
 * static fields and enqueues the current-shows request, whose success and failure both call
 * populateList to attach the adapter. The adapter reads the same static fields, so the data
 * outlives a fragment and is shared by every instance. Tapping a row opens a player or a channel
 * detail screen, chosen by the channel's paths and by whether current shows loaded.
 */
package su.gardatro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import su.gardatro.AppLogger;
import su.gardatro.R;
import su.gardatro.activities.ChannelDetailActivity;
import su.gardatro.activities.VideoPlayerActivity;
import su.gardatro.activities.ValvoroPlayer;
import su.gardatro.retrofit.ConfGetterAPI;
import su.gardatro.retrofit.model.Channel;
import su.gardatro.retrofit.model.Conf;
import su.gardatro.retrofit.model.CurShow;

public class ChannelListFragment extends Fragment {

    /**
     * The inflated layout root itself, kept so the asynchronous callbacks can attach the adapter
     * to it later.
     */
    private RecyclerView channelsView;
    /**
     * Stays null until a current-shows response arrives, or becomes null when one has no body;
     * while null, rows show no show info and taps skip the detail screen.
     */
    private static List<CurShow> currentShows;
    /**
     * Replaced by the configuration's list; starts empty so getItemCount returns 0 before any
     * response.
     */
    private static ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Base URL for the current-shows request, also handed to the detail screen.
     */
    private static String tvProgramPath = "";

    /**
     * Used only for the current-shows request; the configuration request uses Retrofit's default
     * client. A server that takes more than one second ends in onFailure, and the list is then
     * filled without show info.
     */
    final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .writeTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .build();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView for this cast to hold.
        channelsView = (RecyclerView) inflater.inflate(R.layout.fragment_chanels_list, container, false);
        // Retrofit rejects a base URL that does not end in "/", and the same holds for
        // tvProgramPath below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url_conf))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ConfGetterAPI api = retrofit.create(ConfGetterAPI.class);
        Call<Conf> confCall = api.getConf();
        // enqueue returns at once and Retrofit delivers callbacks on the Android main thread, so
        // the view is returned before any data exists.
        confCall.enqueue(new Callback<Conf>() {
            @Override
            public void onFailure(Call<Conf> call, Throwable t) {
                // Only logged: populateList is never reached, so the list gets no layout manager
                // or adapter.
                AppLogger.getInstance().log("onFailure. Something wrong " + t.getMessage());
            }

            @Override
            public void onResponse(Call<Conf> call, Response<Conf> response) {
                // A failed HTTP status has no body: as on failure, the list stays empty.
                if (response.body() == null) return;
                channels = response.body().getChannels();
                tvProgramPath = response.body().getTvProgramPath();

                // A new Retrofit is built per response because its base URL comes from the
                // configuration; "cur_shows" is resolved relative to it.
                Retrofit curShowRetrofit = new Retrofit.Builder()
                        .baseUrl(tvProgramPath)
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                ConfGetterAPI curShowApi = curShowRetrofit.create(ConfGetterAPI.class);
                Call<List<CurShow>> curShowCall = curShowApi.getCurShows();
                curShowCall.enqueue(new Callback<List<CurShow>>() {
                    @Override
                    public void onFailure(Call<List<CurShow>> call, Throwable t) {
                        // Failure still fills the list; currentShows keeps whatever an earlier
                        // response left in it, possibly null.
                        populateList(channelsView);
                    }

                    @Override
                    public void onResponse(Call<List<CurShow>> call, Response<List<CurShow>> response) {
                        // A non-success status gives a null body, so currentShows becomes null and
                        // rows are bound without show info.
                        currentShows = response.body();
                        populateList(channelsView);
                    }
                });
            }
        });
        return channelsView;
    }

    /**
     * Builds a new layout manager and adapter on each call, so the rows reflect the static fields
     * at that moment.
     */
    private void populateList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new SimpleStringRecyclerViewAdapter(list.getContext(), channels));
    }

    /**
     * Binds rows from the static channels and currentShows fields of the enclosing fragment.
     */
    public static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue typedValue = new TypedValue();
        private int backgroundResId;

        /**
         * Only the context is read here; the rows come from the static channels field.
         */
        public SimpleStringRecyclerViewAdapter(Context context, ArrayList<Channel> items) {
            // The theme's selectable item background, for every row.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            backgroundResId = typedValue.resourceId;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chanel_item, parent, false);

            view.setBackgroundResource(backgroundResId);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Each bind rewrites every view in the holder, since holders are recycled between
            // positions.
            holder.channel_name.setText(channels.get(position).getName());
            String id = channels.get(position).getTvShowId();
            if (currentShows != null) {
                // Cleared first, so a row whose channel has no matching show shows none, even in a
                // recycled holder.
                holder.tv_show_name.setText("");
                holder.tv_show_progress.setVisibility(View.INVISIBLE);
                // Linear scan for each row; with several matching shows the last one wins, as the
                // loop never breaks. A channel with tv_show_id "A" matches a show whose
                // nameChannel is "A", because CurShow.getTvShowId returns that field.
                for (CurShow curShow : currentShows) {
                    // A channel with no id, or a null entry in the list, matches nothing.
                    if (id != null && curShow != null) {
                        if (id.equals(curShow.getTvShowId())) {
                            holder.channel_name.setText(channels.get(position).getName());
                            holder.tv_show_name.setText(curShow.getNameShow());
                            holder.tv_show_progress.setVisibility(View.VISIBLE);
                            holder.tv_show_progress.setProgress(curShow.getProgress());
                        }
                    }
                }
            } else {
                holder.channel_name.setText(channels.get(position).getName());
                holder.tv_show_name.setText("");
                holder.tv_show_progress.setVisibility(View.INVISIBLE);
                // Without show data the progress is reset to 0 as well as hidden.
                holder.tv_show_progress.setProgress(0);

            }
            // The listener captures the position given at bind time and reads the channel from the
            // static list when tapped.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    // A path containing ".json" opens ValvoroPlayer; any other path opens
                    // VideoPlayerActivity.
                    if (channels.get(position).getPath().contains(".json")) {
                        // The detail screen opens only when path_dvr is set to something other
                        // than "none" or empty and current shows loaded; otherwise the player
                        // opens directly.
                        if (channels.get(position).getPath_dvr() == null
                                || channels.get(position).getPath_dvr().equals("none")
                                || channels.get(position).getPath_dvr().equals("")
                                || currentShows == null) {
                            Intent intent = new Intent(context, ValvoroPlayer.class);
                            intent.putExtra("path", channels.get(position).getPath());
                            context.startActivity(intent);
                        } else {
                            // The detail screen receives the same six extras from both path
                            // branches.
                            Intent intent = new Intent(context, ChannelDetailActivity.class);
                            intent.putExtra("id", channels.get(position).getTvShowId());
                            intent.putExtra("name", channels.get(position).getName());
                            intent.putExtra("path", channels.get(position).getPath());
                            intent.putExtra("path_dvr", channels.get(position).getPath_dvr());
                            intent.putExtra("tv_program_path", tvProgramPath);
                            intent.putExtra("image", channels.get(position).getImage());
                            context.startActivity(intent);
                        }
                    } else {
                        if (channels.get(position).getPath_dvr() == null
                                || channels.get(position).getPath_dvr().equals("none")
                                || channels.get(position).getPath_dvr().equals("")
                                || currentShows == null) {
                            Intent intent = new Intent(context, VideoPlayerActivity.class);
                            // The plain player is told this is not a DVR stream and gets only the
                            // live path.
                            intent.putExtra("dvr", false)
                                    .putExtra("path", channels.get(position).getPath());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ChannelDetailActivity.class);
                            intent.putExtra("id", channels.get(position).getTvShowId());
                            intent.putExtra("name", channels.get(position).getName());
                            intent.putExtra("path", channels.get(position).getPath());
                            intent.putExtra("path_dvr", channels.get(position).getPath_dvr());
                            intent.putExtra("tv_program_path", tvProgramPath);
                            intent.putExtra("image", channels.get(position).getImage());
                            context.startActivity(intent);
                        }
                    }
                }
            });
            // The image URL is loaded anew on each bind into the recycled avatar view.
            Glide.with(holder.avatar.getContext())
                    .load(channels.get(position).getImage())
                    .into(holder.avatar);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        /**
         * Looks up the row's child views once, so binding does not search the layout again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView channel_name;
            public final ImageView avatar;
            public final TextView tv_show_name;
            public final ProgressBar tv_show_progress;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                avatar = view.findViewById(R.id.avatar);
                channel_name = view.findViewById(R.id.channel_name);
                tv_show_name = view.findViewById(R.id.tv_show_name);
                tv_show_progress = view.findViewById(R.id.tv_show_progress);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + channel_name.getText();
            }
        }
    }
}
