/*
 * Shows a message detail page by loading the "messageid" extra directly as a URL in a WebView,
 * whose plain WebViewClient keeps link navigation inside the view rather than handing it to a
 * browser.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

public class WebViewUrlActivity extends BaseActivity {

	private String messageid;

	private WebView wv_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "消息详情");
		setContentView(R.layout.activity_webview);
		messageid = getIntent().getStringExtra("messageid");
		wv_webview = (WebView) findViewById(R.id.wv_webview);
		wv_webview.setWebViewClient(new WebViewClient());
		String url=messageid;
		Log.i("test","url=================="+url );
		wv_webview.loadUrl(url );
	}

}
