package com.ralderel.appstore;

import a.c.f;

/**
 * Check if is not empty.
 */
final class NonEmptyFilter implements f {

  private static final NonEmptyFilter instance = new NonEmptyFilter();

  private NonEmptyFilter() {

  }

  public static f getInstance() {
    return instance;
  }

  /**
   * Returns Boolean true only for a non-null, non-empty string. The input must be a String or
   * null.
   */
  @Override
  public Object a(Object str) {
    return WeixinActivity.isNotEmpty((String) str);
  }
}
