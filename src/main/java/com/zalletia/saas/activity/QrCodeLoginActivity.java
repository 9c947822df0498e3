/*
 * Opens a web page from the "url" extra after appending a login ticket, a timestamp and an MD5
 * signature, so the page can sign in the current user. The page reports back by calling
 * closeActivity through the JavaScript bridge; depending on the code, the activity finishes, with
 * or without first sending a local broadcast. The back key walks the WebView history before it
 * closes the screen.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalletia.saas.R;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;

public class QrCodeLoginActivity extends BaseActivity {
    private WebView webview;

    /**
     * Used both as the key for encrypting the ticket and as a field inside the signed string.
     */
    private final String AppClientSingleLoginTicketSecret = "YOUR_TICKET_SECRET";

    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for this
     * action string receive it.
     */
    public static String action="com.zalletia.saas.activity.AppOrderActivity";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        String saasurl = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_qrcodelogin);
        webview = (WebView) findViewById(R.id.webcontainer_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        try {
            // The ticket is the user id as a string, encrypted with the secret.
            String ticket = PublicUtils.encrypt("" + getCurrent().getUserid(), AppClientSingleLoginTicketSecret);
            long timestamp = System.currentTimeMillis();
            // Fields are joined with no separators. For example, user id 7 at timestamp 1000 gives
            // "client_id=7client_key=", then the secret, then "timestamp=1000".
            String signBase = String.format("client_id=%sclient_key=%stimestamp=%d", getCurrent().getUserid(), AppClientSingleLoginTicketSecret, timestamp);

            String sign = MD5Util.MD5(signBase);

            // The parameters are joined with "&", so the incoming URL is expected to already
            // contain a query string. If anything above throws, the URL is loaded without these
            // parameters.
            saasurl = saasurl + "&" + String.format("ticket=%s&timestamp=%d&sign=%s&clienttype=0", ticket, timestamp, sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 证书错误时拒绝加载
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // Page script reaches the bridge as window.buttonlistner; only methods marked
        // @JavascriptInterface can be called.
        webview.addJavascriptInterface(new WebAppInterface(QrCodeLoginActivity.this), "buttonlistner");

        webview.loadUrl(saasurl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is always consumed. Any other key returns false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webview.canGoBack()){
                webview.goBack();
            }else{
                finish();
            }
            return true;
        }else{
            return false;
        }
    }

    public class WebAppInterface {
        private Context context;
        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            context = c;
        }
        @JavascriptInterface
        public void closeActivity(int loading) {
            // Code 1 shows a toast, then broadcasts and finishes 3000 ms later; code 2 finishes
            // without broadcasting; code 3 broadcasts and finishes at once. Any other value does
            // nothing.
            switch (loading){
                case 1:
                    T.show(context, "登录成功", 3);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            mLocalBroadcastManager.sendBroadcast(new Intent(action));
                            finish();
                        }
                    },3000);
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    mLocalBroadcastManager.sendBroadcast(new Intent(action));
                    finish();
                    break;
            }
        }
    }

}
