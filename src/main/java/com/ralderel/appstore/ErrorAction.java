/*
 * Stateless singleton Rx error handler. Each item is cast to Throwable and passed to
 * BaseActivity.logError, so any other item throws ClassCastException.
 */
package com.ralderel.appstore;

/**
 * Logs a failed push registration; the item must be a Throwable.
 */
final class ErrorAction implements rx.functions.Action1 {
  private static final ErrorAction instance = new ErrorAction();

  private ErrorAction() {
  }

  public static rx.functions.Action1 getInstance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    BaseActivity.logError((Throwable) o);
  }
}
