package com.ralderel.appstore;

/**
 * A failed submit shows the server's message.
 */
final class FormErrorAction implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormErrorAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormErrorAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.showErrorMessage((Throwable) o);
    }
}
