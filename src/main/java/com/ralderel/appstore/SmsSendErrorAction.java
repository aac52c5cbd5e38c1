package com.ralderel.appstore;

/**
 * Forwards send-SMS failures. The item must be a Throwable, shown by its message.
 */
final class SmsSendErrorAction implements a.c.b_2 {
    private final LoginFragment fragment;

    private SmsSendErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.b_2 create(LoginFragment loginFragment) {
        return new SmsSendErrorAction(loginFragment);
    }

    @Override
    public void a(Object o) {
        fragment.showErrorAlert((Throwable) o);
    }
}
