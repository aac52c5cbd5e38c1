/*
 * A Callable that returns FormActivity.getFormParams each time it runs. The values are read when
 * the callable is called, not when it is created.
 */
package com.ralderel.appstore;

import java.util.concurrent.Callable;

/**
 * Collects the form's field values for submission.
 */
final class FormValuesCallable implements Callable {
    private final FormActivity activity;

    private FormValuesCallable(FormActivity activity) {
        this.activity = activity;
    }

    public static Callable create(FormActivity activity) {
        return new FormValuesCallable(activity);
    }

    @Override
    public Object call() {
        return activity.getFormParams();
    }
}
