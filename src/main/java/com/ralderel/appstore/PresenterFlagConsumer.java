package com.ralderel.appstore;

import com.ralderel.util.BooleanCallback;

/**
 * Rule validity of the locked (logged-in) form drives the next button.
 */
final class PresenterFlagConsumer implements BooleanCallback {
    private final LoginFragment fragment;

    private PresenterFlagConsumer(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static BooleanCallback create(LoginFragment fragment) {
        return new PresenterFlagConsumer(fragment);
    }

    @Override
    public void onValidChanged(boolean b) {
        fragment.setNextButtonEnabled(b);
    }
}
