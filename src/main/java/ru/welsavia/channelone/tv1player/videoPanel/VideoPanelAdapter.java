/*
 * Shows a playlist as a RecyclerView list. swapData copies the given items into the adapter's own
 * list and redraws every row, onBindViewHolder labels each tile with its item's video id, and a
 * tap hands the bound item to whatever callback is set at the moment of the tap.
 */
package ru.welsavia.channelone.tv1player.videoPanel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;

/**
 * The videos of the panel playlist, one labelled tile each; a tap on a tile goes to the callback.
 */
public class VideoPanelAdapter extends RecyclerView.Adapter<VideoPanelAdapter.ViewHolder> {

    public interface Callback {
        void onItemClick(PlayListItem item);
    }

    private final LayoutInflater inflater;
    private final List<PlayListItem> items = new ArrayList<>();
    @Nullable
    private Callback callback;

    public VideoPanelAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills its own list rather than keeping the caller's, so later changes to
     * newItems do not reach the adapter until the next swap; notifyDataSetChanged rebinds every
     * row because no per-item difference is worked out.
     */
    public void swapData(List<PlayListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_video_panel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlayListItem item = items.get(position);
        holder.title.setText(holder.itemView.getContext().getString(R.string.video_panel_item_title, item.getmVideoId()));
        // Holders are recycled, so the listener is set again on each bind to capture this
        // position's item; callback is read only at click time, so setting or clearing it later
        // takes effect without rebinding.
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) callback.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.videoPreviewTitle);
        }
    }
}
