/*
 * Builds the parameter map for one statistics call and fires it through ApiClient.getStats,
 * discarding the answer and logging any failure.
 */
package com.ralderel.hjc.track;

import android.content.Context;

import com.ralderel.appstore.LogUtils;
import com.ralderel.appstore.HaojieApplication;
import com.ralderel.hjc.network.ApiClient;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.PreferenceUtils;

import java.util.HashMap;

import rx.Subscription;

public class TrackUploader {
    /**
     * Sends one tracked event (method "st") with the device id and the stored session_id. A null
     * value is left out.
     */
    public static Subscription upload(Context context, String label, String action, String value) {
        // Device id comes from the application object and session id from preferences, "" when
        // none is stored; the application must be a HaojieApplication or the cast throws.
        HashMap<String, String> params = CommonUtils.buildMap(
                "label", label,
                "action", action,
                "device_guid", ((HaojieApplication) context.getApplicationContext()).deviceId,
                "session_id", PreferenceUtils.getString(context, "session_id", ""));
        if (value != null) {
            params.put("value", value);
        }
        // Success is ignored and errors go to LogUtils.logError, so callers only need to hold or
        // cancel the Subscription.
        return ApiClient.getStats(context, params).subscribe(json -> { }, LogUtils::logError);
    }
}
