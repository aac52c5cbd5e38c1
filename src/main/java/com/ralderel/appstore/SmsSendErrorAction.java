/*
 * Error handler for the send-SMS request: it casts the RxJava error to Throwable and shows its
 * message through LoginFragment.showErrorAlert.
 */
package com.ralderel.appstore;

final class SmsSendErrorAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private SmsSendErrorAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment) {
        return new SmsSendErrorAction(loginFragment);
    }

    @Override
    public void call(Object o) {
        fragment.showErrorAlert((Throwable) o);
    }
}
