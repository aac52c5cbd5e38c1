/*
 * Binds each spinner row, both the selected view and drop-down rows, by position into three
 * parallel arrays. items feeds the base ArrayAdapter, labels gives the shown text, and values
 * gives the tag and colour. All three must have the same length, because bind indexes labels and
 * values with the positions the base adapter passes in.
 */
package com.ralderel.appstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter for the form's spinners. Each row view carries its option value as an Integer tag,
 * which FormActivity reads back from the selected view.
 *
 * <p>When the prompt was moved to the end (firstIsPrompt), getCount leaves it out, so the
 * drop-down lists only the real options. The spinner can still be set to that last position:
 * AbsSpinner.setSelection keeps any position, and Spinner's layout builds the selected view
 * with getView, which serves every entry of the arrays.
 */
class CheckedItemAdapter extends ArrayAdapter<String> {
    private final FormActivity activity;
    private final String[] labels;
    private final boolean firstIsPrompt;
    private final int[] values;

    CheckedItemAdapter(Context context, FormActivity activity, int layout, String[] items, String[] labels,
            boolean firstIsPrompt, int[] values) {
        super(context, layout, items);
        this.activity = activity;
        this.labels = labels;
        this.firstIsPrompt = firstIsPrompt;
        this.values = values;
    }

    @Override
    public int getCount() {
        // Example: five items with firstIsPrompt give a count of 4. Positions 0 to 3 appear in the
        // list, and position 4, the prompt, appears only as the selected view.
        return firstIsPrompt ? super.getCount() - 1 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Tags the row with its value and shows its label; the prompt (value 0 or less) is grey.
     */
    private View bind(View view, int position) {
        view.setTag(values[position]);
        // The cast needs the row layout's root to be a TextView, as ArrayAdapter's own binding
        // does when no field id is given.
        TextView textView = (TextView) view;
        // Replaces the text the base adapter set from items, so items only decide the count.
        textView.setText(labels[position]);
        // Example: values {0, 3} paint position 0 in R.color.b4 and position 1 in
        // R.color.bottomTabText.
        textView.setTextColor(activity.getResources().getColor(values[position] > 0 ? R.color.bottomTabText : R.color.b4));
        return view;
    }
}
