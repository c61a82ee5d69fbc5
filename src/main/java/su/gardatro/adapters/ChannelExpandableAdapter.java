/*
 * Backs an ExpandableListView with a schedule. The days list fixes the number and order of groups,
 * and each group's children are looked up in the map under that day's string. Both collections are
 * held by reference, so changes to them appear once the list is told to refresh.
 */
package su.gardatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

import su.gardatro.R;

/**
 * Schedule adapter: one group per day name, its children are the "time title" strings stored
 * under that day.
 */
public class ChannelExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> days;
    private final LinkedHashMap<String, List<String>> itemsByDay;

    public ChannelExpandableAdapter(Context context, List<String> days, LinkedHashMap<String, List<String>> itemsByDay) {
        this.context = context;
        this.days = days;
        this.itemsByDay = itemsByDay;
    }

    @Override
    public int getGroupCount() {
        return days.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every day in days needs an entry in the map; a missing key returns null, and size then
        // throws a NullPointerException.
        return itemsByDay.get(days.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemsByDay.get(days.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, and hasStableIds returning false tells the list not to
        // rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A layout is inflated only when the list has no view to recycle; recycled views are
        // reused and only their text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_day_group, parent, false);
        }
        TextView title = convertView.findViewById(R.id.day_title);
        title.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_day_item, parent, false);
        }
        TextView text = convertView.findViewById(R.id.day_item);
        text.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so child clicks reach the list's click listener.
        return true;
    }
}
