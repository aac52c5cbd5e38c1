/*
 * An RxJava Action1 that casts each emitted item to Void, which only null passes, and hands it to
 * the fragment's openAgreement. It therefore fits only streams that emit null items.
 */
package com.ralderel.appstore;

/**
 * Agreement text clicks open the agreement page.
 */
final class AgreementClickAction implements rx.functions.Action1 {
    private final LoginFragment fragment;

    private AgreementClickAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Action1 create(LoginFragment fragment) {
        return new AgreementClickAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.openAgreement((Void) o);
    }
}
