/*
 * Bridges SmsReceiver to LoginFragment: each received message body goes to setSmsCode, which fills
 * the code field only when it finds a code.
 */
package com.ralderel.appstore;

final class SmsCodeCallback implements SmsListener {
    private final LoginFragment fragment;

    private SmsCodeCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static SmsListener create(LoginFragment loginFragment) {
        return new SmsCodeCallback(loginFragment);
    }

    @Override
    public void onSmsReceived(String s) {
        fragment.setSmsCode(s);
    }
}
