/*
 * Opens the app ordering page in a WebView after logging the user in through a signed single-login
 * ticket. onCreate builds the address from the saasurl meta-data plus a ticket, a timestamp, a
 * signature and the encoded target url, then loads it with JavaScript enabled. The page calls back
 * into WebAppInterface to close the screen, broadcast this class's action string to in-process
 * listeners, open app management or start payment. The back key walks the WebView history before
 * closing.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 应用的购买
 */
@SuppressLint("SetJavaScriptEnabled")
public class AppOrderActivity extends BaseActivity {
    /**
     * Action of the local broadcast sent when the page reports continue or go-to-authorisation;
     * receivers must register through LocalBroadcastManager to get it.
     */
    public static String action = "com.zalletia.saas.activity.AppOrderActivity";
    LocalBroadcastManager mLocalBroadcastManager;
    private String url;//传递过来的地址
    private WebView webview;
    private final String AppClientSingleLoginTicketSecret = "YOUR_TICKET_SECRET";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        url = getIntent().getStringExtra("url");
        CommonTitleBar.getTitleBar(this, "应用订购");
        setContentView(R.layout.activity_apporder);
        webview = (WebView) findViewById(R.id.activity_apporder_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        String saasurl = "";
        try {
            saasurl = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA)
                    .metaData.getString("saasurl");
            // The ticket is the username encrypted with the shared secret.
            String ticket = PublicUtils.encrypt(getCurrent().getUsername(), AppClientSingleLoginTicketSecret);
            long timestamp = System.currentTimeMillis();
            // The signature fields are joined with no separator before hashing, e.g. user u1 at
            // time 1000 hashes client_id=u1client_key=<secret>timestamp=1000, and the same
            // timestamp value is sent in the query.
            String sign = String.format("client_id=%sclient_key=%stimestamp=%d",
                    getCurrent().getUsername(), AppClientSingleLoginTicketSecret, timestamp);
            sign = MD5Util.MD5(sign);
            // The target address is URL-encoded so that its own query characters stay inside the
            // single redirectUrl value.
            url = URLEncoder.encode(url, "utf-8");
            // The parameters are appended directly to the meta-data value, so that value has to
            // end where a query string may begin, such as after ? or &.
            saasurl += String.format("ticket=%s&timestamp=%d&sign=%s&redirectUrl=%s", ticket,
                    timestamp, sign, url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }
        });
        // Exposes WebAppInterface to page scripts under the name buttonlistner; only its
        // @JavascriptInterface methods can be called from the page.
        webview.addJavascriptInterface(new WebAppInterface(this), "buttonlistner");
        webview.loadUrl(saasurl);
    }

    /**
     * handle webview keycode
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it steps back in the page history, or closes the screen when
        // there is none. Other keys return false without reaching the superclass.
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

    public class WebAppInterface {
        private Context context;

        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openActivity(String btnid) {
            // Unknown button ids match no case and do nothing.
            switch (btnid) {
                case "btnReturn":
                    finish();
                    break;
                case "btnContinue":
                    // Sends the broadcast first, then closes this screen.
                    mLocalBroadcastManager.sendBroadcast(new Intent(action));
                    finish();
                    break;
                case "btnToAuth":
                    Intent intent = new Intent();
                    // Opens app management before broadcasting and closing this screen.
                    intent.setClass(context, AppManageActivity.class);
                    context.startActivity(intent);
                    mLocalBroadcastManager.sendBroadcast(new Intent(action));
                    finish();
                    break;
            }
        }

        /**
         * 跳支付界面
         */
        @JavascriptInterface
        public void openPayActivity(String payurl) {
            // This screen stays open beneath the payment screen, with the title and the page's pay
            // address passed as extras.
            Intent intent = new Intent();
            intent.putExtra("title", "支付");
            intent.putExtra("url", payurl);
            intent.setClass(context, ToPayActivity.class);
            context.startActivity(intent);
        }
    }
}
