/*
 * Casts each emitted item to JSONObject and passes it to FormActivity.onFormLoaded. The stream
 * must emit JSON objects, or the cast throws ClassCastException.
 */
package com.ralderel.appstore;

import org.json.JSONObject;

/**
 * Renders a loaded step form.
 */
final class FormLoadedAction implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormLoadedAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormLoadedAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.onFormLoaded((JSONObject) o);
    }
}
