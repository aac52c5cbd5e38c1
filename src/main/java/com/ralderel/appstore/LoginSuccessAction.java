/*
 * Success handler for the login request. It carries the name, cellphone and city captured when
 * submitLogin built the request, so onLoginSuccess saves those submitted values rather than
 * rereading the form, together with the response JSONObject.
 */
package com.ralderel.appstore;

import org.json.JSONObject;

final class LoginSuccessAction implements rx.functions.Action1 {
    private final LoginFragment fragment;
    private final String name;
    private final String cellphone;
    private final String city;

    private LoginSuccessAction(LoginFragment fragment, String name, String cellphone, String city) {
        this.fragment = fragment;
        this.name = name;
        this.cellphone = cellphone;
        this.city = city;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment, String name, String cellphone, String city) {
        return new LoginSuccessAction(loginFragment, name, cellphone, city);
    }

    @Override
    public void call(Object o) {
        fragment.onLoginSuccess(name, cellphone, city, (JSONObject) o);
    }
}
