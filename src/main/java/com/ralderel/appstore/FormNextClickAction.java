/*
 * Casts each click item to Void, which only null passes, and hands it to FormActivity.submitStep,
 * so every emission submits the current step once.
 */
package com.ralderel.appstore;

/**
 * Next-button clicks submit the step.
 */
final class FormNextClickAction implements rx.functions.Action1 {
    private final FormActivity activity;

    private FormNextClickAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(FormActivity activity) {
        return new FormNextClickAction(activity);
    }

    @Override
    public void call(Object o) {
        activity.submitStep((Void) o);
    }
}
