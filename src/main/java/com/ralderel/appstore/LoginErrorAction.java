/*
 * Error handler for the login request: it casts the RxJava error item to Throwable and passes it
 * to LoginFragment.showError, which displays the message.
 */
package com.ralderel.appstore;

final class LoginErrorAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private LoginErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment) {
        return new LoginErrorAction(loginFragment);
    }

    @Override
    public void call(Object o) {
        fragment.showError((Throwable) o);
    }
}
