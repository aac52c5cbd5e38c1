/*
 * A DialogInterface listener that forwards every button press, whatever which is, to
 * BaseActivity.requestStoragePermission. create hides the constructor, so callers get only the
 * interface type.
 */
package com.ralderel.appstore;

import android.content.DialogInterface;

/**
 * The storage-permission dialog's button: closes it and asks for the permission.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
  private final BaseActivity activity;

  private DialogClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(BaseActivity activity) {
    return new DialogClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.requestStoragePermission(dialog, which);
  }
}
