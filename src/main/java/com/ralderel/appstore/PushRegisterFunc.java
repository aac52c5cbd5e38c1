/*
 * Rx step holding one BaseActivity that passes each emitted parameter map to registerPush and
 * returns whatever that call yields.
 */
package com.ralderel.appstore;

import java.util.HashMap;

/**
 * Sends the push parameters through registerPush and hands on its Observable.
 */
final class PushRegisterFunc implements rx.functions.Func1 {
  private final BaseActivity activity;

  private PushRegisterFunc(BaseActivity activity) {
    this.activity = activity;
  }

  public static rx.functions.Func1 create(BaseActivity activity) {
    return new PushRegisterFunc(activity);
  }

  @Override
  public Object call(Object o) {
    // Raw HashMap cast: the preceding step must emit a HashMap, or this throws ClassCastException.
    return activity.registerPush((HashMap) o);
  }
}
