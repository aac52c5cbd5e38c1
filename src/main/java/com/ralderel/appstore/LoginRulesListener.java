/*
 * Forwards each validity change unchanged to LoginFragment.setNextButtonEnabled, so the next
 * button follows the latest reported value.
 */
package com.ralderel.appstore;

import com.ralderel.util.BooleanCallback;

/**
 * Rule validity of the full login form drives the next button.
 */
final class LoginRulesListener implements BooleanCallback {
    private final LoginFragment fragment;

    private LoginRulesListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static BooleanCallback create(LoginFragment fragment) {
        return new LoginRulesListener(fragment);
    }

    @Override
    public void onValidChanged(boolean b) {
        fragment.setNextButtonEnabled(b);
    }
}
