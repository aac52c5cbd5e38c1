/*
 * Reads a distribution channel name from the app's own manifest meta-data, falling back to the
 * caller's value.
 */
package com.ralderel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtils {
    /**
     * The manifest's UMENG_CHANNEL meta-data, else fallback.
     */
    public static String getChannel(Context context, String fallback) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; a non-string value under the key
            // also reads as null and gives the fallback.
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            return TextUtils.isEmpty(channel) ? fallback : channel;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, but the checked exception must still be
            // handled.
            return fallback;
        }
    }
}
