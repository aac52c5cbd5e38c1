package com.ralderel.appstore;

/**
 * Lets only a non-empty session id through.
 */
final class FormTitleFunc implements rx.functions.Func1 {
    private static final FormTitleFunc instance = new FormTitleFunc();

    private FormTitleFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return FormActivity.isNotEmpty((String) o);
    }
}
