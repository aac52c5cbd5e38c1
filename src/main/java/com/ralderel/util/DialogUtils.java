/*
 * Creates, without showing, a one-button AlertDialog with title and message; the listener is
 * attached to the positive button only.
 */
package com.ralderel.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtils {
    public static AlertDialog createConfirmDialog(Context context, String message, String title, String okText,
                                                  DialogInterface.OnClickListener listener) {
        // With no negative button, back or a tap outside dismisses the dialog without calling the
        // listener.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, listener)
                .create();
    }
}
