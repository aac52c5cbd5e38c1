/*
 * Casts each emitted item, the submit response, to JSONObject and passes it to
 * FormActivity.onSubmitted. A null item passes the cast unchanged.
 */
package com.ralderel.appstore;

import org.json.JSONObject;

/**
 * Moves on after a successful submit.
 */
final class FormSubmittedAction implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormSubmittedAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormSubmittedAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.onSubmitted((JSONObject) o);
    }
}
