package com.ralderel.appstore;

/**
 * Shows the loading message when the form request starts.
 */
final class FormRefreshAction2 implements rx.functions.Action0 {
    private final FormActivity activity;

    private FormRefreshAction2(FormActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action0 create(FormActivity activity) {
        return new FormRefreshAction2(activity);
    }

    @Override
    public void call() {
        activity.showLoading();
    }
}
