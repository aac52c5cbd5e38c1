/*
 * Builds, without showing, a two-button AlertDialog whose single listener tells the buttons apart
 * by its which argument.
 */
package com.ralderel.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class ConfirmDialogBuilder {
    /**
     * Both buttons call the listener: okText as BUTTON_POSITIVE, cancelText as BUTTON_NEGATIVE.
     */
    public static AlertDialog build(Context context, String message, String title, String okText,
                                    String cancelText, DialogInterface.OnClickListener listener) {
        // The caller must call show(); the listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE as
        // which.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, listener)
                .setNegativeButton(cancelText, listener)
                .create();
    }
}
