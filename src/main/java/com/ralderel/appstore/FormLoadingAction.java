/*
 * No-argument Rx action holding one FormActivity. Each call runs showLoading on it, and create
 * exposes the action only as Action0.
 */
package com.ralderel.appstore;

/**
 * Shows the loading message when the form request starts.
 */
final class FormLoadingAction implements rx.functions.Action0 {
    private final FormActivity activity;

    private FormLoadingAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action0 create(FormActivity activity) {
        return new FormLoadingAction(activity);
    }

    @Override
    public void call() {
        activity.showLoading();
    }
}
