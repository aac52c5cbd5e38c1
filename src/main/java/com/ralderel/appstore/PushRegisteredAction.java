/*
 * Rx subscriber action that keeps a key and passes it, together with each emitted JSON answer, to
 * saveRegistrationTime.
 */
package com.ralderel.appstore;

import org.json.JSONObject;

/**
 * Records a successful registration under key.
 */
final class PushRegisteredAction implements rx.functions.Action1 {
  private final BaseActivity activity;
  private final String key;

  private PushRegisteredAction(BaseActivity activity, String key) {
    this.activity = activity;
    this.key = key;
  }

  public static rx.functions.Action1 create(BaseActivity activity, String key) {
    return new PushRegisteredAction(activity, key);
  }

  @Override
  public void call(Object o) {
    // Each emission must be a JSONObject; the key fixed at create time is passed unchanged on
    // every call.
    activity.saveRegistrationTime(key, (JSONObject) o);
  }
}
