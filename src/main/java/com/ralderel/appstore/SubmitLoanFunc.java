/*
 * Rx step holding one FormActivity; each emission is cast and handed to it, and the returned
 * object becomes the step's output.
 */
package com.ralderel.appstore;

import java.util.HashMap;

/**
 * Submits the collected field values through FormActivity.submitLoan.
 */
final class SubmitLoanFunc implements rx.functions.Func1 {
    private final FormActivity activity;

    private SubmitLoanFunc(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Func1 create(FormActivity activity) {
        return new SubmitLoanFunc(activity);
    }

    @Override
    public Object call(Object o) {
        // The preceding step must emit a HashMap of field values; any other type throws
        // ClassCastException.
        return activity.submitLoan((HashMap) o);
    }
}
