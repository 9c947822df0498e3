/*
 * Wraps a single shared asynchronous HTTP client to send JSON or text POST bodies, form-parameter
 * POSTs and GET requests, each logged on dispatch and on reply. Every request first checks
 * connectivity and, if offline, reports failure at once to the caller's handler without touching
 * the network. Otherwise it fetches the shared client (merging any supplied headers into it), sets
 * a socket timeout and starts a Timer that logs if no reply arrives in time. The library calls an
 * inner handler, which cancels that Timer, logs the outcome and forwards status, headers and body
 * unchanged to the caller's handler.
 */
package com.zalletia.saas.remote;

import android.content.Context;

import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.NetworkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HttpBaseClient<T> {

    private static final String TAG = "com.zalletia.saas.remote.HttpClient";
    /**
     * One client instance, created lazily and kept for the whole process, so settings such as
     * headers and timeouts made by one request carry over to later ones.
     */
    private static AsyncHttpClient client;

    /**
     * Adds each entry of the header map to the shared client and returns it; the headers stay on
     * the client for later requests as well, and a null map adds nothing.
     */
    private static AsyncHttpClient getHttpClient(Map<String,String> header) {
        if (client == null) {
            // Arguments are: no fix for the no-HTTP-response exception, port 80 for plain HTTP and
            // port 443 for HTTPS.
            client = new AsyncHttpClient(false, 80, 443);
        }
        if (header != null) {
            Set<String> keys = header.keySet();
            for (String key : keys) {
                client.addHeader(key, header.get(key));
            }
        }
        return client;
    }

    /**
     * Sends dto as the raw POST body with the given content type and a fixed 60-second timeout;
     * the result reaches handler only through its onSuccess or onFailure.
     */
    public void post(final Context context, final Map<String,String> header, final String url, final String dto, final String type, final TextHttpResponseHandler handler) {
        L.d(TAG, "发起HTTP[" + url + "]POST请求：" + dto);

        // When offline, handler.onFailure runs synchronously on the caller's thread with null
        // headers and the no-network status code, and no request is made.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            handler.onFailure(SharedPreferencesConstant.NoNetworkStatusCode, null, "网络不可用,请稍后重试", new Throwable("网络不可用,请稍后重试"));
            return;
        }
        StringEntity strEntity = null;
        try {
            // The body text is encoded as UTF-8 before sending.
            strEntity = new StringEntity(dto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient httpClient = getHttpClient(header);
        // Timeout in milliseconds: 60 * 1000 = 60000, used both for the client and for the
        // watchdog Timer.
        int time = 60 * 1000;
        httpClient.setTimeout(time);
        // Watchdog: a new Timer per request whose task only writes an error log after the timeout;
        // it does not abort the request, and it is cancelled as soon as either callback below
        // runs.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.e(TAG, "超时未应答HTTP["+url+"]");
                this.cancel();
            }
        }, time);
        // The wrapping handler keeps url and timer in scope so that each reply can be logged
        // against its request before being passed on.
        httpClient.post(context, url, strEntity, type, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                timer.cancel();
                L.d(TAG, "响应成功HTTP[" + url + "]POST请求[" + String.valueOf(statusCode) + "]："+ responseString);
                handler.onSuccess(statusCode, headers, responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                timer.cancel();
                L.d(TAG, "响应失败HTTP[" + url + "]POST请求[" + String.valueOf(statusCode) + "]："+ responseString+";error:"+throwable.toString());
                handler.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Same as the POST above, but the caller may ask for a longer timeout.
     */
    public void post(final Context context, final Map<String,String> header, final String url, final String dto, final String type, final TextHttpResponseHandler handler, int time) {
        L.d(TAG, "发起HTTP[" + url + "]POST请求：" + dto);

        if (!NetworkUtil.isNetworkAvailable(context)) {
            handler.onFailure(SharedPreferencesConstant.NoNetworkStatusCode, null, "网络不可用,请稍后重试", new Throwable("网络不可用,请稍后重试"));
            return;
        }
        StringEntity strEntity = null;
        try {
            strEntity = new StringEntity(dto, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient httpClient = getHttpClient(header);
        // The timeout is never shorter than 60000 ms: a request for 30000 becomes 60000, while
        // 90000 stays 90000.
        time = 60*1000 > time? 60*1000 : time;
        httpClient.setTimeout(time);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.e(TAG, "超时未应答HTTP["+url+"]");
                this.cancel();
            }
        }, time);
        httpClient.post(context, url, strEntity, type, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                timer.cancel();
                L.d(TAG, "响应成功HTTP[" + url + "]POST请求[" + String.valueOf(statusCode) + "]："+ responseString);
                handler.onSuccess(statusCode, headers, responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                timer.cancel();
                L.d(TAG, "响应失败HTTP[" + url + "]POST请求[" + String.valueOf(statusCode) + "]："+ responseString+";error:"+throwable.toString());
                handler.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends a GET with param as query parameters; param may be null, which is logged as an empty
     * string.
     */
    public void get(final Context context, final Map<String,String> header, final String url, RequestParams param, final TextHttpResponseHandler handler) {
        L.d(TAG, "发起HTTP[" + url + "]GET请求：" + (param == null ? "" : param.toString()));
        if (!NetworkUtil.isNetworkAvailable(context)) {
            handler.onFailure(SharedPreferencesConstant.NoNetworkStatusCode, null, "网络不可用,请稍后重试", new Throwable("网络不可用,请稍后重试"));
            return;
        }
        AsyncHttpClient httpClient = getHttpClient(header);
        int time = 60 * 1000;
        httpClient.setTimeout(time);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.e(TAG, "超时未应答HTTP["+url+"]");
                this.cancel();
            }
        }, time);
        // Passes the url and params to the shared client; the inner handler logs and forwards just
        // as the POST variants do.
        httpClient.get(url, param, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                timer.cancel();
                L.d(TAG, "响应成功HTTP[" + url + "]GET请求[" + String.valueOf(statusCode) + "]："+responseString);
                handler.onSuccess(statusCode, headers, responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                timer.cancel();
                L.d(TAG, "响应失败HTTP[" + url + "]GET请求[" + String.valueOf(statusCode) + "]："+ responseString+";error:"+throwable.toString());
                handler.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }
    
    /**
     * POSTs dto as request parameters instead of a raw string body, with the fixed 60-second
     * timeout.
     */
    public void post(final Context context, final Map<String,String> header, final String url, final RequestParams dto, final String type, final TextHttpResponseHandler handler) {
        L.d(TAG, "发起HTTP[" + url + "]POST请求：" + dto);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            handler.onFailure(SharedPreferencesConstant.NoNetworkStatusCode, null, "网络不可用,请稍后重试", new Throwable("网络不可用,请稍后重试"));
            return;
        }
        AsyncHttpClient httpClient = getHttpClient(header);
        int time = 60 * 1000;
        httpClient.setTimeout(time);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.e(TAG, "超时未应答HTTP["+url+"]");
                this.cancel();
            }
        }, time);
        // The timer cancel, logging and forwarding in this handler match those of the other
        // methods.
        httpClient.post(url, dto, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                timer.cancel();
                L.d(TAG, "响应成功HTTP[" + url + "]POST请求[" + String.valueOf(statusCode) + "]："+ responseString);
                handler.onSuccess(statusCode, headers, responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                timer.cancel();
                L.d(TAG, "响应失败HTTP[" + url + "]POST请求[" + String.valueOf(statusCode) + "]："+ responseString+";error:"+throwable.toString());
                handler.onFailure(statusCode, headers, responseString, throwable);
            }

        });
    }
}
