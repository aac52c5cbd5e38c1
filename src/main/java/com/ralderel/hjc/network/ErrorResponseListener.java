/*
 * Volley error listener bound to one subscriber. Each failed request goes to
 * ApiClient.onNetworkError, which logs it and signals the subscriber with a generic ApiException.
 */
package com.ralderel.hjc.network;

import rx.Subscriber;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorResponseListener implements Response.ErrorListener {
  private final Subscriber subscriber;
  private final Context context;

  private ErrorResponseListener(Subscriber subscriber, Context context) {
    this.subscriber = subscriber;
    this.context = context;
  }

  public static Response.ErrorListener create(Subscriber subscriber, Context context) {
    return new ErrorResponseListener(
      subscriber,
      context);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    ApiClient.onNetworkError(subscriber, context, error);
  }
}
