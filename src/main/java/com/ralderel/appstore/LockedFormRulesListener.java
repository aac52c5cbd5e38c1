/*
 * Forwards each validity change unchanged to LoginFragment.setNextButtonEnabled. Its body matches
 * LoginRulesListener's, so the two differ only in where they are registered.
 */
package com.ralderel.appstore;

import com.ralderel.util.BooleanCallback;

/**
 * Rule validity of the locked (logged-in) form drives the next button.
 */
final class LockedFormRulesListener implements BooleanCallback {
    private final LoginFragment fragment;

    private LockedFormRulesListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static BooleanCallback create(LoginFragment fragment) {
        return new LockedFormRulesListener(fragment);
    }

    @Override
    public void onValidChanged(boolean b) {
        fragment.setNextButtonEnabled(b);
    }
}
