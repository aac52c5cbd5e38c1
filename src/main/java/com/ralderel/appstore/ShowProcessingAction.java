/*
 * Zero-argument hook run when the login request is subscribed; it shows the processing indicator
 * through LoginFragment.showProcessing before any response arrives.
 */
package com.ralderel.appstore;

final class ShowProcessingAction implements rx.functions.Action0 {
    private final LoginFragment fragment;

    private ShowProcessingAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action0 create(LoginFragment loginFragment) {
        return new ShowProcessingAction(loginFragment);
    }

    @Override
    public void call() {
        fragment.showProcessing();
    }
}
