package com.ralderel.appstore;

/**
 * Forwards send-button clicks to sendSmsCode. The Void cast requires a null item.
 */
final class SendSmsClickAction implements a.c.b_2 {
    private final LoginFragment fragment;

    private SendSmsClickAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.b_2 create(LoginFragment loginFragment) {
        return new SendSmsClickAction(loginFragment);
    }

    @Override
    public void a(Object o) {
        fragment.onSendSmsClick((Void) o);
    }
}
