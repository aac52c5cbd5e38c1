/*
 * Binds one radio group to the hidden TextView and label captured at creation. Every checked
 * change is forwarded, with the group and the new checked id, to FormActivity.onRadioChecked.
 * RadioGroup reports -1 as the checked id when the check is cleared, so the handler can receive
 * that value too.
 */
package com.ralderel.appstore;

import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Radio field changes: onRadioChecked writes the checked id into the hidden textView and tracks
 * the choice under label.
 */
final class FormRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final FormActivity activity;
    private final TextView textView;
    private final String label;

    private FormRadioListener(FormActivity activity, TextView textView, String label) {
        this.activity = activity;
        this.textView = textView;
        this.label = label;
    }

    public static RadioGroup.OnCheckedChangeListener create(FormActivity activity, TextView textView, String label) {
        return new FormRadioListener(activity, textView, label);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.onRadioChecked(textView, label, group, checkedId);
    }
}
