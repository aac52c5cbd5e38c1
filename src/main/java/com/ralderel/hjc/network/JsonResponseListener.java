/*
 * Volley success listener that casts the response to String and passes it, with the stored path,
 * subscriber and context, to ApiClient.parseResponse. parseResponse decodes the JSON envelope and
 * signals the subscriber.
 */
package com.ralderel.hjc.network;

import rx.Subscriber;

import android.content.Context;

import com.android.volley.Response;

final class JsonResponseListener implements Response.Listener {
  private final String method;
  private final Subscriber subscriber;
  private final Context context;

  private JsonResponseListener(String method, Subscriber subscriber, Context context) {
    this.method = method;
    this.subscriber = subscriber;
    this.context = context;
  }

  public static Response.Listener create(String method, Subscriber subscriber, Context context) {
    return new JsonResponseListener(
      method,
      subscriber,
      context);
  }

  @Override
  public void onResponse(Object response) {
    ApiClient.parseResponse(method, subscriber, context, (String) response);
  }

}
