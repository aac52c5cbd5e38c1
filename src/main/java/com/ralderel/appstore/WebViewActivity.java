/*
 * Screen that sets up the shared toolbar titled with the app name and loads one URL, read from the
 * launching intent, into a WebView.
 */
package com.ralderel.appstore;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the "link" extra under the toolbar, such as the user agreement.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar(getString(R.string.app_name), true);

        WebView webView = (WebView) findViewById(R.id.webview);
        // Keeps links inside this screen instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The caller must put the "link" extra; the page loads in onCreate, so each recreation of
        // the activity loads it again.
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
