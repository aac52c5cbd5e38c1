/*
 * Feeds a list view from a JSON array of application summaries. Each row is rebuilt on every bind
 * from the item's "main" array of key/value pairs. The status value is coloured through
 * StatusColorUtil. The row view's tag carries the application id as a string, and the single
 * shared click handler passes that id to the detail activity. removeById swaps in a filtered copy
 * of the array and asks the list to redraw, so getCount and getItem see the new array at once.
 */
package com.ralderel.appstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.hjc.status.StatusColorUtil;
import com.ralderel.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per application summary: its "main" key/value rows. Tapping the row opens the detail
 * screen with the application id.
 */
public class ApplicationListAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private JSONArray applications;

    public ApplicationListAdapter(Context context, JSONArray applications) {
        this.context = context;
        this.applications = applications;
    }

    @Override
    public int getCount() {
        return applications.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return applications.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_application, parent, false);
        JSONObject application = getItem(position);
        // optInt gives 0 when the key is missing or not numeric, so such items get the id "0".
        String id = String.valueOf(application.optInt("loan_application_id"));
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        // A recycled row still holds the previous item's field rows. Clearing them first stops
        // fields from piling up.
        container.removeAllViews();
        JSONArray main = application.optJSONArray("main");
        // A missing "main" array leaves the row with no fields.
        for (int i = 0; main != null && i < main.length(); i++) {
            String key = main.optJSONObject(i).optString("key");
            String value = main.optJSONObject(i).optString("value");
            View row = inflater.inflate(R.layout.item_detail_feild, container, false);
            ((TextView) row.findViewById(R.id.key)).setText(key);
            TextView valueView = (TextView) row.findViewById(R.id.value);
            valueView.setText(value);
            // Only the field whose key is exactly "申请状态" gets the status colour.
            if ("申请状态".equals(key)) {
                StatusColorUtil.applyStatusColor(valueView, value);
            }
            container.addView(row);
        }
        view.setTag(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView is the id, so one listener serves every row.
        CommonUtils.startActivity(context, ApplicationDetailActivity.class, "loan_application_id", (String) v.getTag());
    }

    /**
     * Drops the application with this id (as the detail screen posts it) and refreshes the list.
     */
    public void removeById(String id) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < applications.length(); i++) {
            JSONObject application = applications.optJSONObject(i);
            // Ids are compared as the decimal string of optInt, so the argument must match that
            // form, for example "42". Every matching entry is dropped, including duplicates. A new
            // array is built and the old JSONArray is left as it was.
            if (!id.equals(String.valueOf(application.optInt("loan_application_id")))) {
                kept.put(application);
            }
        }
        applications = kept;
        notifyDataSetChanged();
    }
}
