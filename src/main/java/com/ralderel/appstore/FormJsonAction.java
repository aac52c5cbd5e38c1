package com.ralderel.appstore;

import org.json.JSONObject;

/**
 * Moves on after a successful submit.
 */
final class FormJsonAction implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormJsonAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormJsonAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.onSubmitted((JSONObject) o);
    }
}
