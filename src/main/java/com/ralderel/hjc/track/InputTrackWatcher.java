/*
 * TextWatcher that, after every edit, uploads the field's full current text under a fixed label
 * and keeps the returned Subscription in the caller's CompositeSubscription.
 */
package com.ralderel.hjc.track;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import rx.subscriptions.CompositeSubscription;

/**
 * Tracks each change of a form field as an "input" event.
 */
public class InputTrackWatcher implements TextWatcher {
    private final Context context;
    private final String label;
    private final CompositeSubscription subscription;

    public InputTrackWatcher(Context context, String label, CompositeSubscription subscription) {
        this.context = context;
        this.label = label;
        this.subscription = subscription;
    }

    /**
     * Only the final text is tracked, so the before and during hooks stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires once per change, so typing "abc" sends three events with "a", "ab" and "abc"; each
        // subscription stays in the set until its owner clears or unsubscribes it.
        subscription.add(TrackUploader.upload(context, label, "input", s.toString()));
    }
}
