/*
 * Rx map step that holds an activity and a session id, then pairs them with each emitted
 * registration id through buildPushParams.
 */
package com.ralderel.appstore;

/**
 * Turns a registration id into the push/register parameters for sessionId.
 */
final class PushParamsFunc implements rx.functions.Func1 {
  private final BaseActivity activity;
  private final String sessionId;

  private PushParamsFunc(BaseActivity activity, String sessionId) {
    this.activity = activity;
    this.sessionId = sessionId;
  }

  public static rx.functions.Func1 create(BaseActivity activity, String sessionId) {
    return new PushParamsFunc(activity, sessionId);
  }

  @Override
  public Object call(Object o) {
    // The emitted value must be a String; the shape of the result is decided entirely by
    // BaseActivity.buildPushParams.
    return activity.buildPushParams(sessionId, (String) o);
  }
}
