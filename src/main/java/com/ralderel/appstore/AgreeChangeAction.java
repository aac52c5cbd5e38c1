/*
 * Forwards each checked-state emission from the agreement checkbox stream to LoginFragment,
 * casting the untyped RxJava item to Boolean.
 */
package com.ralderel.appstore;

final class AgreeChangeAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private AgreeChangeAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment loginFragment) {
        return new AgreeChangeAction(loginFragment);
    }

    @Override
    public void call(Object o) {
        fragment.onAgreeChanged((Boolean) o);
    }
}
