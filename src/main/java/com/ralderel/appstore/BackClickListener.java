package com.ralderel.appstore;

import android.view.View;

/**
 * Forwards toolbar back clicks to WeixinActivity.onBackClick, which finishes the activity.
 */
final class BackClickListener implements View.OnClickListener {
  private final WeixinActivity activity;

  private BackClickListener(WeixinActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(WeixinActivity activity) {
    return new BackClickListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onBackClick(v);
  }
}
