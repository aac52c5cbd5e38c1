package com.ralderel.appstore;

/**
 * Forwards the checked radio id. Any non-Integer item fails the cast.
 */
final class SexChangeAction implements a.c.b_2 {
    private final LoginFragment fragment;

    private SexChangeAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.b_2 create(LoginFragment loginFragment) {
        return new SexChangeAction(loginFragment);
    }

    @Override
    public void a(Object o) {
        fragment.onSexChanged((Integer) o);
    }
}
