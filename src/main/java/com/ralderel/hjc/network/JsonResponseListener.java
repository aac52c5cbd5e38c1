package com.ralderel.hjc.network;

import a.s;

import android.content.Context;

import com.android.volley.w;

/**
 * Passes a successful response body to ApiClient.parseResponse. The response must be a String, or
 * the cast throws ClassCastException.
 */
final class JsonResponseListener implements w {
  private final String method;
  private final s subscriber;
  private final Context context;

  private JsonResponseListener(String method, s subscriber, Context context) {
    this.method = method;
    this.subscriber = subscriber;
    this.context = context;
  }

  public static w create(String method, s subscriber, Context context) {
    return new JsonResponseListener(
      method,
      subscriber,
      context);
  }

  @Override
  public void a(Object response) {
    ApiClient.parseResponse(method, subscriber, context, (String) response);
  }

}
