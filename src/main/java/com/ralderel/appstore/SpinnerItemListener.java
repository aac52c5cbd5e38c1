/*
 * Spinner selection listener that mirrors the chosen label into a TextView and sends a tracking
 * event through TrackUploader, keeping the returned subscription in the activity's subscription
 * set.
 */
package com.ralderel.appstore;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralderel.hjc.track.TrackUploader;

/**
 * Copies a spinner's choice into its hidden TextView for the rule binding: the chosen label, or
 * empty while the prompt (value 0 or less) is selected. Real choices are tracked as "input".
 */
class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    private final FormActivity activity;
    private final TextView textView;
    private final String label;
    private final String[] labels;

    SpinnerItemListener(FormActivity activity, TextView textView, String label, String[] labels) {
        this.activity = activity;
        this.textView = textView;
        this.label = label;
        this.labels = labels;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each row view carries its item value as an Integer tag; a null view or a value of 0 or
        // less counts as no choice and clears the text.
        if (view == null || (Integer) view.getTag() <= 0) {
            textView.setText("");
            return;
        }
        // labels is indexed by adapter position, so it must line up with the spinner's rows,
        // prompt row included: position 2 reads labels[2].
        textView.setText(labels[position]);
        activity.subscription.add(TrackUploader.upload(activity, label, "input", labels[position]));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        textView.setText("");
    }
}
