package com.ralderel.appstore;

/**
 * A failed form request shows the network error.
 */
final class FormErrorAction2 implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormErrorAction2(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormErrorAction2(activity);
    }

    @Override
    public void call(Object o) {
        activity.showNetworkError((Throwable) o);
    }
}
