/*
 * Builds MainActivity through create, start and resume, then keeps pumping the main looper every
 * 50 ms for app.millis milliseconds so that network replies are shown. It then walks the decor
 * view tree depth-first and prints every TextView that is on screen.
 */
package com.ralderel.appstore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host would (the manifest's launcher activity with the real classes)
 * against the server named by R.string.host, and prints the texts of the visible views.
 * Not part of the test run: see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The time comes from the system property app.millis, default 3000; for example
        // -Dapp.millis=8000 waits eight seconds.
        long end = System.currentTimeMillis() + Long.getLong("app.millis", 3000);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews, so they print here. An empty field prints its hint
        // in brackets, and "[null]" if it has no hint.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
