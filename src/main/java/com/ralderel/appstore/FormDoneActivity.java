/*
 * Final screen after a form is submitted, whose navigation leads back to the main screen.
 * bindButtons attaches the back, copy and save listeners, then onCreate replaces the back listener
 * with onDoneClick. navigateToMain sets FLAG_ACTIVITY_CLEAR_TOP, so when a MainActivity is already
 * in the task it is brought forward and the activities above it, this one included, are cleared.
 * The back key is routed to the same navigation.
 */
package com.ralderel.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class FormDoneActivity extends BaseActivity {

    void onCopyClick(View v) {
        copyWeixinAccount();
    }

    private void onSaveClick(View v) {
        checkStoragePermissionAndSave();
    }

    final void onBackToMainClick(View v) {
        navigateToMain();
    }

    private void bindButtons() {
        findViewById(R.id.bt_back).setOnClickListener(this::onBackToMainClick);
        findViewById(R.id.copy).setOnClickListener(this::onCopyClick);
        findViewById(R.id.save).setOnClickListener(this::onSaveClick);
    }

    final void onDoneClick(View v) {
        navigateToMain();
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_done);

        setupToolbar("完成", false);

        bindButtons();

        // This replaces the bt_back listener set in bindButtons; both lead to the main
        // screen.
        Button button = (Button) findViewById(R.id.bt_back);
        button.setOnClickListener(this::onDoneClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                navigateToMain();
                value = true;
                break;
            default:
                value = super.onKeyDown(keyCode, event);
                break;
        }
        return value;
    }
}
