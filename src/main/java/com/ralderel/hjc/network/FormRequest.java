/*
 * Volley string request that posts a fixed parameter map and adds the client User-Agent header.
 * Volley form-encodes the map returned by getParams as the body, and the raw response text goes to
 * the listener.
 */
package com.ralderel.hjc.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class FormRequest extends StringRequest {

  /**
   * Already signed by ApiClient and returned unchanged, so the sent body matches the signature.
   */
  final Map params;

  FormRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map params) {
    super(method, url, listener, errorListener);
    this.params = params;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // Copies the map from super.getHeaders() before adding User-Agent, so the map returned by super is left
    // unchanged.
    HashMap<String, String> headers = new HashMap<>(super.getHeaders());
    headers.put("User-Agent", ApiClient.getUserAgent());
    return headers;
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {
    return this.params;
  }

}
