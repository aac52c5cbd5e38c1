/*
 * Error-slot action for submits. It casts the item to Throwable and hands it to
 * FormActivity.showErrorMessage, and holds the activity for as long as the subscription lives.
 */
package com.ralderel.appstore;

/**
 * A failed submit shows the server's message.
 */
final class FormSubmitErrorAction implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormSubmitErrorAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormSubmitErrorAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.showErrorMessage((Throwable) o);
    }
}
