package com.ralderel.appstore;

/**
 * Forwards city-row clicks. The item is cast to Void, so it must be null.
 */
final class CitySelectClickAction implements a.c.b_2 {
    private final LoginFragment fragment;

    private CitySelectClickAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.b_2 create(LoginFragment loginFragment) {
        return new CitySelectClickAction(loginFragment);
    }

    @Override
    public void a(Object o) {
        fragment.onCitySelectClick((Void) o);
    }
}
