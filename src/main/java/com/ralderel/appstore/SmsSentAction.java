package com.ralderel.appstore;

import org.json.JSONObject;

/**
 * Forwards the send-SMS response. The item must be a JSONObject or null.
 */
final class SmsSentAction implements a.c.b_2 {
    private final LoginFragment fragment;

    private SmsSentAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.b_2 create(LoginFragment loginFragment) {
        return new SmsSentAction(loginFragment);
    }

    @Override
    public void a(Object o) {
        fragment.onSmsSent((JSONObject) o);
    }
}
