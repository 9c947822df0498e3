/*
 * Shows the user registration agreement screen: sets the title bar text, then the agreement
 * layout, with no further setup.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

public class AgreeActivity extends Activity {
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(AgreeActivity.this, "用户注册协议");
		setContentView(R.layout.activity_agree);		
	}
	
}
