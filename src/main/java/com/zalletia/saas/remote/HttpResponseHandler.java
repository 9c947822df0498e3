/*
 * Base callback with empty defaults for typed success, raw string success, failure with a status
 * and message, and progress, so subclasses override only what they need.
 */
package com.zalletia.saas.remote;

import org.json.JSONException;

/**
 * Http请求响应回调基类
 */
public class HttpResponseHandler<K> {

    /**
     * 构建http请求返回成功回调接口对象
     */
    public void onSuccess(K response){};
    public void onSuccess(String response) throws JSONException{};

    /**
     * 构建http请求返回失败回调接口对象
     */
    public void onFailure(int status, String response){};

    public void onProgress(int progress, int max) {
    }
}
