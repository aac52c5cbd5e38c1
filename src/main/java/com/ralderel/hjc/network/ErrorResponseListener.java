package com.ralderel.hjc.network;

import a.s;

import android.content.Context;

import com.android.volley.ab;
import com.android.volley.v;

/**
 * Routes a failed request to ApiClient.onNetworkError, so the subscriber sees only the generic
 * network error message.
 */
final class ErrorResponseListener implements v {
  private final s subscriber;
  private final Context context;

  private ErrorResponseListener(s subscriber, Context context) {
    this.subscriber = subscriber;
    this.context = context;
  }

  public static v create(s subscriber, Context context) {
    return new ErrorResponseListener(
      subscriber,
      context);
  }

  @Override
  public void a(ab error) {
    ApiClient.onNetworkError(subscriber, context, error);
  }
}
