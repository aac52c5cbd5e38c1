/*
 * Thin wrappers over one private SharedPreferences file, named by the static fileName, for reading
 * and writing strings.
 */
package com.ralderel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import rx.Observable;

public class PreferenceUtils {
    /**
     * The SharedPreferences file; HaojieApplication sets it first thing.
     */
    public static String fileName;

    private static SharedPreferences preferences(Context context) {
        // Looked up on every call, so fileName must be set before the first one.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putAll(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // All entries share one editor and one apply, so they land together; a null value removes
        // its key.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Reads the value ("" when missing) each time it is subscribed.
     */
    public static Observable<String> observeString(final Context context, final String key) {
        // fromCallable defers the read, so an Observable built early still sees writes made before
        // it is subscribed.
        return Observable.fromCallable(() -> getString(context, key, ""));
    }
}
