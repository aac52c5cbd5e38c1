/*
 * Rx map step that ignores the click value and asks the bound fragment for the session id through
 * getSessionId.
 */
package com.ralderel.appstore;

/**
 * Maps a next-button click to the stored session id.
 */
final class SessionIdFunc implements rx.functions.Func1 {
    private final LoginFragment fragment;

    private SessionIdFunc(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Func1 create(LoginFragment fragment) {
        return new SessionIdFunc(fragment);
    }

    @Override
    public Object call(Object o) {
        // The cast to Void needs the emitted value to be null or a Void.
        return fragment.getSessionId((Void) o);
    }
}
