/*
 * Rx subscriber action that forwards each emitted String to the bound LoginFragment's
 * onSessionRefresh.
 */
package com.ralderel.appstore;

/**
 * Hands the session id read on a next click to onSessionRefresh.
 */
final class SessionRefreshAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private SessionRefreshAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment fragment) {
        return new SessionRefreshAction(fragment);
    }

    @Override
    public void call(Object o) {
        // The cast requires the preceding step to emit Strings; anything else throws
        // ClassCastException.
        fragment.onSessionRefresh((String) o);
    }
}
