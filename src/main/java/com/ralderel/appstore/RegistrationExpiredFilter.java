/*
 * Rx filter step that asks BaseActivity.isRegistrationExpired, with a fixed key and the emitted
 * registration id, whether the id may continue.
 */
package com.ralderel.appstore;

/**
 * Lets a registration id through only when the last registration stored under key is over an hour
 * old.
 */
final class RegistrationExpiredFilter implements rx.functions.Func1 {
  private final BaseActivity activity;
  private final String key;

  private RegistrationExpiredFilter(BaseActivity activity, String key) {
    this.activity = activity;
    this.key = key;
  }

  public static rx.functions.Func1 create(BaseActivity activity, String key) {
    return new RegistrationExpiredFilter(activity, key);
  }

  @Override
  public Object call(Object o) {
    // The Boolean answer decides whether the id passes; a non-String emission throws
    // ClassCastException.
    return activity.isRegistrationExpired(key, (String) o);
  }
}
