package com.ralderel.appstore;

import org.json.JSONObject;

/**
 * Renders a loaded step form.
 */
final class FormJsonAction2 implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormJsonAction2(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormJsonAction2(activity);
    }

    @Override
    public void call(Object o) {
        activity.onFormLoaded((JSONObject) o);
    }
}
