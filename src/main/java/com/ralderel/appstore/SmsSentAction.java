/*
 * Success handler for the send-SMS request: it casts the response to JSONObject, and
 * LoginFragment.onSmsSent shows a fixed confirmation message.
 */
package com.ralderel.appstore;

import org.json.JSONObject;

final class SmsSentAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private SmsSentAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment) {
        return new SmsSentAction(loginFragment);
    }

    @Override
    public void call(Object o) {
        fragment.onSmsSent((JSONObject) o);
    }
}
