/*
 * Passes each checked radio id from the sex group's stream to LoginFragment.onSexChanged, which
 * maps it to the numeric sex value 1 or 2.
 */
package com.ralderel.appstore;

final class SexChangeAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private SexChangeAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment) {
        return new SexChangeAction(loginFragment);
    }

    @Override
    public void call(Object o) {
        fragment.onSexChanged((Integer) o);
    }
}
