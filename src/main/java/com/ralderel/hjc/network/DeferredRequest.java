/*
 * Rx OnSubscribe that stores the method path, the signed map and the context. Each subscription
 * passes them, with the new subscriber, to ApiClient.sendRequest, which queues the Volley request.
 */
package com.ralderel.hjc.network;

import rx.Observable;
import rx.Subscriber;

import android.content.Context;

import java.util.Map;

/**
 * Holds an already signed request. Each call() sends the same params map again.
 */
final class DeferredRequest implements Observable.OnSubscribe {
  private final String method;
  private final Map<String, String> params;
  private final Context context;

  private DeferredRequest(String method, Map<String, String> params, Context context) {
    this.method = method;
    this.params = params;
    this.context = context;
  }

  public static Observable.OnSubscribe create(String method, Map<String, String> params, Context context) {
    return new DeferredRequest(
      method,
      params,
      context);
  }

  @Override
  public void call(Object subscriber) {
    // Response listeners built in sendRequest emit straight into this subscriber.
    ApiClient.sendRequest(method, params, context, (Subscriber) subscriber);
  }

}
