/*
 * Relays click events from the city row to LoginFragment.onCitySelectClick, casting the raw RxJava
 * item to Void as RxView click streams emit.
 */
package com.ralderel.appstore;

final class CitySelectClickAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private CitySelectClickAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment) {
        return new CitySelectClickAction(loginFragment);
    }

    @Override
    public void call(Object o) {
        fragment.onCitySelectClick((Void) o);
    }
}
