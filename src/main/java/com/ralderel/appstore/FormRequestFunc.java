/*
 * An Rx Func1 that casts its input to HashMap and returns whatever FormActivity.buildRequest
 * builds from it. A non-HashMap input throws ClassCastException.
 */
package com.ralderel.appstore;

import java.util.HashMap;

/**
 * Starts or loads the application with the given parameters.
 */
final class FormRequestFunc implements rx.functions.Func1 {
    private final FormActivity activity;

    private FormRequestFunc(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Func1 create(FormActivity activity) {
        return new FormRequestFunc(activity);
    }

    @Override
    public Object call(Object o) {
        return activity.buildRequest((HashMap) o);
    }
}
