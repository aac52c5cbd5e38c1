package com.ralderel.appstore;

/**
 * Forwards login failures. showError reads getMessage, so the item must be a non-null Throwable.
 */
final class LoginErrorAction implements a.c.b_2 {
    private final LoginFragment fragment;

    private LoginErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.b_2 create(LoginFragment loginFragment) {
        return new LoginErrorAction(loginFragment);
    }

    @Override
    public void a(Object o) {
        fragment.showError((Throwable) o);
    }
}
