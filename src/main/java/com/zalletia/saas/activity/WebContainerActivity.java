package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

/**
 * Shows the "url" extra in a WebView under the "title" extra: ads, H5 apps and order payment pages.
 */
public class WebContainerActivity extends BaseActivity {

    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, getIntent().getStringExtra("title"));
        setContentView(R.layout.activity_webcontainer);
        webview = (WebView) findViewById(R.id.webcontainer_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView; a certificate error stops the page.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load; the user is never offered to continue.
                handler.cancel();
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Back walks the page history first and closes the screen when none is left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page history first and closes the screen only when none is left.
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
            // Back is always consumed; other keys return false without calling super.
            return true;
        }
        return false;
    }
}
