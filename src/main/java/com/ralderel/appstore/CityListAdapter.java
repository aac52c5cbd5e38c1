/*
 * Expandable list of cities under header rows. Group positions index the groups list, and each
 * group's children are the map's list stored under that header string. Every header therefore
 * needs a map entry, or getChildrenCount and getChild throw NullPointerException. Header and city
 * rows are plain TextViews built in code, differing only in vertical padding and background. Each
 * click on a city goes to the one shared listener.
 */
package com.ralderel.appstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralderel.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Groups in the order of groups (a letter or "当前城市"), each holding its cities from the map.
 * Every city is a TextView whose click goes to the listener, which reads its text.
 */
class CityListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final View.OnClickListener listener;
    private final List<String> groups;
    private final Map<String, List<String>> cities;

    CityListAdapter(Context context, View.OnClickListener listener, List<String> groups, Map<String, List<String>> cities) {
        this.context = context;
        this.listener = listener;
        this.groups = groups;
        this.cities = cities;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cities.get(groups.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return cities.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are only positions and hasStableIds is false, so the list does not rely on them across
     * data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header rows get 6dp of vertical padding, city rows 12dp.
        TextView view = createTextView(convertView, 6);
        view.setText(getGroup(groupPosition));
        // Text and background are set on every bind. Padding and text colour are set only when the
        // view is first created.
        view.setBackgroundColor(context.getResources().getColor(R.color.divider));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = createTextView(convertView, 12);
        view.setText(getChild(groupPosition, childPosition));
        view.setBackgroundColor(context.getResources().getColor(R.color.white));
        // The listener receives the TextView itself, so it can read the city with getText.
        view.setOnClickListener(listener);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private TextView createTextView(View convertView, int verticalPaddingDp) {
        // A recycled view is returned as it is, keeping the padding it was created with.
        if (convertView != null) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // dpToPx converts the 16dp horizontal padding for the screen density.
        int horizontal = CommonUtils.dpToPx(context, 16);
        int vertical = CommonUtils.dpToPx(context, verticalPaddingDp);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setTextColor(context.getResources().getColor(R.color.bottomTabText));
        return view;
    }
}
