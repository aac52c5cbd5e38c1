/*
 * Shared, stateless Rx map step that passes a String session id to
 * FormActivity.buildSessionParams.
 */
package com.ralderel.appstore;

/**
 * Turns the session id into the form request parameters.
 */
final class SessionParamsFunc implements rx.functions.Func1 {
    /**
     * One instance is reused by every caller, which works because the function has no fields.
     */
    private static final SessionParamsFunc instance = new SessionParamsFunc();

    private SessionParamsFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return FormActivity.buildSessionParams((String) o);
    }
}
