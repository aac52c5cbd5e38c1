/*
 * Forwards every button press, with the button's which value, to FormActivity.onLeaveDialogClick,
 * which decides what each button does. create returns it as the plain DialogInterface listener
 * type.
 */
package com.ralderel.appstore;

import android.content.DialogInterface;

/**
 * The leave-the-form dialog's buttons; FormActivity's handler closes the screen on the negative
 * one.
 */
final class FormDialogClickListener implements DialogInterface.OnClickListener {
    private final FormActivity activity;

    private FormDialogClickListener(FormActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(FormActivity activity) {
        return new FormDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onLeaveDialogClick(dialog, which);
    }
}
