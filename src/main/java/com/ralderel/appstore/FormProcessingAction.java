/*
 * No-argument Rx action bound to one FormActivity. Every call runs showProcessing, and create
 * exposes the action only as Action0.
 */
package com.ralderel.appstore;

/**
 * Shows the processing message when a submit starts.
 */
final class FormProcessingAction implements rx.functions.Action0 {
    private final FormActivity activity;

    private FormProcessingAction(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action0 create(FormActivity activity) {
        return new FormProcessingAction(activity);
    }

    @Override
    public void call() {
        activity.showProcessing();
    }
}
