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
 * The payment step of an app order: the billing service's page for the "url" extra (payurl from
 * the order page), under the "title" extra. What the page reports (paid or unpaid) is what the
 * user sees; AppOrderActivity stays open underneath.
 */
public class ToPayActivity extends BaseActivity {

    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, getIntent().getStringExtra("title"));
        setContentView(R.layout.activity_topay);
        webview = (WebView) findViewById(R.id.activity_topay_webcontainer_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }
}
