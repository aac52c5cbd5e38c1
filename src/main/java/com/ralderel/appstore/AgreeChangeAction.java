package com.ralderel.appstore;

/**
 * Forwards checkbox changes. onAgreeChanged rereads the checkbox, so the value only triggers it.
 */
final class AgreeChangeAction implements a.c.b_2 {
    private final LoginFragment fragment;

    private AgreeChangeAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.b_2 create(LoginFragment loginFragment) {
        return new AgreeChangeAction(loginFragment);
    }

    @Override
    public void a(Object o) {
        fragment.onAgreeChanged((Boolean) o);
    }
}
