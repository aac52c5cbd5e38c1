/*
 * BooleanCallback adapter. Every validity change, true or false, goes straight to
 * FormActivity.setNextEnabled, so the next button mirrors the latest value reported.
 */
package com.ralderel.appstore;

import com.ralderel.util.BooleanCallback;

/**
 * Rule validity of the form fields drives the next button.
 */
final class FormToggleListener implements BooleanCallback {
    private final FormActivity activity;

    private FormToggleListener(FormActivity activity) {
        this.activity = activity;
    }

    public static BooleanCallback create(FormActivity activity) {
        return new FormToggleListener(activity);
    }

    @Override
    public void onValidChanged(boolean b) {
        activity.setNextEnabled(b);
    }
}
