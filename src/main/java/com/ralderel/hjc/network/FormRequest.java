package com.ralderel.hjc.network;

import com.android.volley.toolbox.z;
import com.android.volley.v;
import com.android.volley.w;

import java.util.HashMap;
import java.util.Map;

final class FormRequest extends z {

  final Map params;

  FormRequest(int method, String url, w listener, v errorListener, Map params) {
    super(method, url, listener, errorListener);
    this.params = params;
  }

  @Override
  public Map<String, String> h() {
    // Copies the map from super.h() before adding User-Agent, so the map returned by super is left
    // unchanged.
    HashMap hashMap = new HashMap(super.h());
    hashMap.put("User-Agent", ApiClient.getUserAgent());
    return hashMap;
  }

  @Override
  protected Map<String, String> m() {
    // Returns the map held since construction, not a copy.
    return this.params;
  }

}
