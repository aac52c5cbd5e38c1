/*
 * Shared, stateless Rx predicate that passes a String value on only when FormActivity.isNotEmpty
 * accepts it.
 */
package com.ralderel.appstore;

/**
 * Lets only a non-empty session id through.
 */
final class NonEmptySessionFilter implements rx.functions.Func1 {
    private static final NonEmptySessionFilter instance = new NonEmptySessionFilter();

    private NonEmptySessionFilter() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        // The upstream must emit Strings; any other type throws ClassCastException here.
        return FormActivity.isNotEmpty((String) o);
    }
}
