/*
 * Android countdown that drives a LoginFragment's sendSmsButton field directly; onTick may run
 * many times before onFinish, and buttonText carries the label between them.
 */
package com.ralderel.appstore;

import android.os.CountDownTimer;

/**
 * Shows the seconds left on the fragment's send-SMS button, which is not clickable meanwhile, and
 * gives the button back its text and clickability at the end. The text is captured at the first
 * tick, since the timer is made before the fragment's views exist.
 */
class ResendCountDownTimer extends CountDownTimer {
    private final LoginFragment fragment;
    /**
     * Null before the first tick and again after onFinish, so a restarted timer captures the label
     * afresh.
     */
    private CharSequence buttonText;

    ResendCountDownTimer(LoginFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (buttonText == null) {
            buttonText = fragment.sendSmsButton.getText();
        }
        // Whole seconds left, truncated: 59999 ms remaining shows "59s", and 999 ms shows "0s".
        fragment.sendSmsButton.setText((millisUntilFinished / 1000) + "s");
        fragment.sendSmsButton.setClickable(false);
    }

    @Override
    public void onFinish() {
        // If the timer ends before any tick, no label was saved and the current text is left as it
        // is.
        if (buttonText != null) {
            fragment.sendSmsButton.setText(buttonText);
            buttonText = null;
        }
        fragment.sendSmsButton.setClickable(true);
    }
}
