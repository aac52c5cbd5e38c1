package com.ralderel.appstore;

import android.view.View;

/**
 * Forwards toolbar back clicks to BaseActivity.onBackClick, which finishes the activity.
 */
final class BackClickListener implements View.OnClickListener {
  private final BaseActivity activity;

  private BackClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(BaseActivity activity) {
    return new BackClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onBackClick(v);
  }
}
