/*
 * Error-slot Rx action bound to one FormActivity. It casts each item to Throwable and passes it to
 * showNetworkError, so any other item type throws ClassCastException.
 */
package com.ralderel.appstore;

/**
 * A failed form request shows the network error.
 */
final class FormLoadErrorAction implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormLoadErrorAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormLoadErrorAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.showNetworkError((Throwable) o);
    }
}
