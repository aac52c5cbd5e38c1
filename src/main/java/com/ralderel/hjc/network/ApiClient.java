/*
 * Turns an API method path and a parameter map into an Rx Observable backed by a Volley form POST.
 * requestApi adds default and signature fields to the map and wraps it in a DeferredRequest.
 * Subscription work runs on the io scheduler, and results are observed on the main thread. On
 * subscribe, sendRequest queues a FormRequest whose success and error listeners lead back into
 * parseResponse and onNetworkError. Those two methods turn the JSON envelope or the Volley failure
 * into onNext, onCompleted or an ApiException.
 */
package com.ralderel.hjc.network;

import rx.Observable;
import rx.Subscriber;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ralderel.appstore.AppConstants;
import com.ralderel.appstore.LogUtils;
import com.ralderel.appstore.R;

import com.ralderel.util.CommonUtils;
import com.ralderel.util.ImageLoaderHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {
  /**
   * Prefix for every request URL. The method path is appended with no separator, and this must be
   * set before any Observable from requestApi is subscribed.
   */
  public static String baseUrl;

  /**
   * Signs params immediately, but nothing is sent here. The request goes out only when
   * DeferredRequest.call receives a subscriber.
   */
  public static <T> Observable<T> requestApi(Context context, String method, Map<String, String> params) {
    return Observable.create(DeferredRequest.create(method, signParams(params), context)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Changes the caller's map in place and returns it. Defaults are added only when absent. Any
   * existing sn is removed first so that an old signature never goes into the new one, which is
   * why sn is written last.
   */
  private static Map<String, String> signParams(Map<String, String> params) {
    if (!params.containsKey("version_code")) {
      params.put("version_code", String.valueOf(2));
    }
    if (!params.containsKey("app")) {
      params.put("app", AppConstants.appName);
    }
    params.remove("sn");
    params.put("sn", buildSignature(params));
    return params;
  }

  static void sendRequest(String method, Map<String, String> params, Context context, Subscriber subscriber) {
    FormRequest request = new FormRequest(
      Request.Method.POST,
      baseUrl + method,
      JsonResponseListener.create(method, subscriber, context),
      ErrorResponseListener.create(subscriber, context),
      params);
    ImageLoaderHelper.getInstance(context).getRequestQueue().add(request);
  }

  // Hashes the sorted, URL-encoded parameters followed by the signing secret.
  private static String buildSignature(Map<String, String> params) {
    String[] keys = params.keySet().toArray(new String[params.size()]);
    // Sorting makes the signature independent of the map's iteration order.
    Arrays.sort(keys);
    StringBuilder builder = new StringBuilder();
    for (String key : keys) {
      try {
        builder.append(URLEncoder.encode(key, "UTF-8"))
          .append("=")
          .append(URLEncoder.encode(params.get(key), "UTF-8"))
          .append("&");
      } catch (UnsupportedEncodingException e) {
        // UTF-8 is a charset every Java platform must support, so this branch is not expected to
        // run.
        e.printStackTrace();
      }
    }
    // signParams has already added version_code and app, so a trailing '&' always exists here. For
    // example, {version_code=2, app=x} builds app=x&version_code=2& and this trims it to
    // app=x&version_code=2.
    builder.deleteCharAt(builder.length() - 1);
    return CommonUtils.hash(builder.append(AppConstants.signSecret).toString(), null);
  }

  /**
   * Every Volley failure reaches the subscriber as an ApiException with the localized
   * network_error text. The original error is only logged, and only when it has a message.
   */
  static void onNetworkError(Subscriber subscriber, Context context, VolleyError error) {
    if (error != null && error.getMessage() != null) {
      LogUtils.logError(error);
    }
    subscriber.onError(new ApiException(context.getString(R.string.network_error)));
  }

  /**
   * A return_code of 0 (also the result when the field is missing, since optInt defaults to 0)
   * with a data value emits that value and then completes. Code 0 without data, or a nonzero code
   * with an empty return_msg, completes with no item. A nonzero code with a message fails with
   * that message. Unparseable text fails with network_error.
   */
  static void parseResponse(String method, Subscriber subscriber, Context context, String response) {
    try {
      JSONObject jsonObject = new JSONObject(response);
      int returnCode = jsonObject.optInt("return_code");
      if (returnCode == 0) {
        Object data = jsonObject.opt("data");
        if (data != null) {
          subscriber.onNext(data);
          subscriber.onCompleted();
          return;
        }
      } else {
        String returnMsg = jsonObject.optString("return_msg");
        if (!TextUtils.isEmpty(returnMsg)) {
          subscriber.onError(new ApiException(returnMsg));
          return;
        }
      }
      subscriber.onCompleted();
    } catch (Exception ex) {
      LogUtils.logError(ex);
      subscriber.onError(new ApiException(context.getString(R.string.network_error)));
    }
  }

  /**
   * Yields volley/1.0.0 Android HJC/1.1, which FormRequest sends as User-Agent.
   */
  public static String getUserAgent() {
    return "volley/1.0.0 Android " + "hjc".toUpperCase() + "/1.1";
  }

  /**
   * Each wrapper below only fixes the path. The element type is an unchecked cast of the data
   * value, so listLoans, for example, expects data to be a JSON array.
   */
  public static Observable<JSONObject> login(Context context, Map<String, String> params) {
    return requestApi(context, "b/login", params);
  }

  public static Observable<JSONObject> sendSms(Context context, Map<String, String> params) {
    return requestApi(context, "sms", params);
  }

  public static Observable<JSONObject> startLoan(Context context, Map<String, String> params) {
    return requestApi(context, "loan/start", params);
  }

  public static Observable<JSONObject> loadLoan(Context context, Map<String, String> params) {
    return requestApi(context, "loan/load", params);
  }

  public static Observable<JSONObject> submitLoan(Context context, Map<String, String> params) {
    return requestApi(context, "loan/submit", params);
  }

  public static Observable<JSONObject> logout(Context context, Map<String, String> params) {
    return requestApi(context, "b/logout", params);
  }

  public static Observable<JSONArray> listLoans(Context context, Map<String, String> params) {
    return requestApi(context, "loan/list", params);
  }

  public static Observable<JSONObject> loanDetail(Context context, Map<String, String> params) {
    return requestApi(context, "loan/detail", params);
  }

  public static Observable<JSONObject> deleteLoan(Context context, Map<String, String> params) {
    return requestApi(context, "loan/delete", params);
  }

  public static Observable<JSONObject> borrower(Context context, Map<String, String> params) {
    return requestApi(context, "borrower", params);
  }

  public static Observable<JSONObject> pushRegister(Context context, Map<String, String> params) {
    return requestApi(context, "push/register", params);
  }

  public static Observable<JSONObject> unregisterPush(Context context, Map<String, String> params) {
    return requestApi(context, "push/unregister", params);
  }

  public static Observable<JSONObject> getStats(Context context, Map<String, String> params) {
    return requestApi(context, "st", params);
  }
}
