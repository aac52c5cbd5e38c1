/*
 * Static helpers shared across screens: hashing, pairwise map and intent building, toasts, unit
 * conversion, raw-resource reading and EditText setup. Every show method ends in the same short
 * Toast, so choosing one over another changes nothing on screen.
 */
package com.ralderel.util;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class CommonUtils {

    /**
     * Lowercase hex digest of the UTF-8 text; a null algorithm means MD5.
     */
    public static String hash(String text, String algorithm) {
        try {
            // The algorithm name goes to MessageDigest unchanged, for example "SHA-256"; an
            // unknown name surfaces as IllegalArgumentException.
            MessageDigest digest = MessageDigest.getInstance(algorithm == null ? "MD5" : algorithm);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Masking to 0 to 255 with %02x keeps leading zeros: byte -1 gives "ff" and byte 5
                // gives "05", so an MD5 result is always 32 characters.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Pairs of key and value: buildMap("a", "1", "b", "2").
     */
    public static HashMap<String, String> buildMap(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        // An odd count drops the last key: buildMap("a", "1", "b") gives {a=1}; a repeated key
        // keeps its later value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Starts the screen with the key/value pairs as string extras.
     */
    public static void startActivity(Context context, Class<?> activity, String... keysAndValues) {
        Intent intent = new Intent(context, activity);
        // Same pairing as buildMap: an unpaired trailing key is ignored and every value goes in as
        // a String extra.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        context.startActivity(intent);
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showSuccess(Context context, String text) {
        showToast(context, text);
    }

    public static void showWarning(Context context, String text) {
        showToast(context, text);
    }

    public static void showError(Context context, String text) {
        showToast(context, text);
    }

    public static void showErrorToast(Context context, String text) {
        showToast(context, text);
    }

    /**
     * No flow dismisses a progress view, so this shows a Toast and never blocks the screen.
     */
    public static void showProgress(Context context, String text) {
        showToast(context, text);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5,
        // rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String readRawResource(Context context, int id) {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream; with a 4096-byte buffer it never returns 0, so the
            // loop ends only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Bytes are collected before decoding, so a UTF-8 character split across two reads
            // stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Read failures become unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces every filter already on the field, not only an earlier length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void setTextSizeSp(EditText editText, int size) {
        // Sp units scale with the user's font-size setting, unlike plain pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
