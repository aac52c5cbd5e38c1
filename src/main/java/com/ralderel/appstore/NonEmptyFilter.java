/*
 * Shared, stateless Rx filter predicate: it casts each item to String and passes it on only when
 * BaseActivity.isNotEmpty returns true.
 */
package com.ralderel.appstore;

import rx.functions.Func1;

/**
 * Check if is not empty.
 */
final class NonEmptyFilter implements Func1 {

  private static final NonEmptyFilter instance = new NonEmptyFilter();

  private NonEmptyFilter() {

  }

  public static Func1 getInstance() {
    return instance;
  }

  @Override
  public Object call(Object str) {
    return BaseActivity.isNotEmpty((String) str);
  }
}
