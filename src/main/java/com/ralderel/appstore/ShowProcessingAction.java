package com.ralderel.appstore;

/**
 * Calls showProcessing each time it runs; it receives no value.
 */
final class ShowProcessingAction implements a.c.a_2 {
    private final LoginFragment fragment;

    private ShowProcessingAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static a.c.a_2 create(LoginFragment loginFragment) {
        return new ShowProcessingAction(loginFragment);
    }

    @Override
    public void a() {
        fragment.showProcessing();
    }
}
