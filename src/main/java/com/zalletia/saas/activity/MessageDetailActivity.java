/*
 * Shows one message by loading SaaSClient.public_url with the "messageid" extra as the id query
 * parameter into a WebView. The current user's id and token go along as extra HTTP request
 * headers. The "subscriptions" object that login stores in shared preferences is read into a field
 * when the screen opens.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.Subscription;
import com.zalletia.saas.util.CommonTitleBar;

import java.util.HashMap;
import java.util.Map;

/*
消息详情
 */
public class MessageDetailActivity extends BaseActivity {
    private Subscription subscription;
    private String messageid;
    private WebView wv_webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscription = (Subscription) getSharedPreferences().getObject("subscriptions",null);
        CommonTitleBar.getTitleBar(this,"消息详情");
        setContentView(R.layout.activity_message_detail);
        messageid = getIntent().getStringExtra("messageid");
        wv_webview = (WebView) findViewById(R.id.wv_webview);
        String url = SaaSClient.public_url+"?id="+messageid;
        Log.i("test", "url==================" + url);
        Map<String,String> map = new HashMap<String,String>();
        // When there is no current user, both headers are sent as empty strings instead of being
        // left out.
        map.put("userid", getCurrent()==null?"":"" + getCurrent().getUserid());
        map.put("token", getCurrent()==null?"":getCurrent().getToken()+"");
        wv_webview.loadUrl(url,map);
    }
}
