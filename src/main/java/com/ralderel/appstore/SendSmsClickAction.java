/*
 * Relays throttled clicks on the send-SMS button to LoginFragment.onSendSmsClick, which validates
 * the phone number and requests a code.
 */
package com.ralderel.appstore;

final class SendSmsClickAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private SendSmsClickAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment) {
        return new SendSmsClickAction(loginFragment);
    }

    @Override
    public void call(Object o) {
        fragment.onSendSmsClick((Void) o);
    }
}
