/*
 * Adapts RuleBinder's validity callback to the LoginFragment it was created with; the private
 * constructor means callers obtain it only through create, typed as BooleanCallback.
 */
package com.ralderel.appstore;

import com.ralderel.util.BooleanCallback;

/**
 * Validity of the phone rule drives the send-SMS button through setSendSmsButtonEnabled.
 */
final class ButtonEnableListener implements BooleanCallback {
    private final LoginFragment fragment;

    private ButtonEnableListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static BooleanCallback create(LoginFragment loginFragment) {
        return new ButtonEnableListener(loginFragment);
    }

    @Override
    public void onValidChanged(boolean b) {
        fragment.setSendSmsButtonEnabled(b);
    }
}
