/*
 * Appends map entries to a URL string as encoded query parameters, in the map's iteration order.
 */
package com.zalletia.saas.util;

import android.net.Uri;

import java.util.Map;

/**
 * 网址拼接
 */
public class UrlHelper {

    /**
     * 把参数（值 URL 编码）追加到 url 的查询串
     */
    public static String append(String url, Map<String, Object> paras) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, Object> entry : paras.entrySet()) {
            // Uses ? for the first parameter when the url has none and & after that: a/b with id=1
            // and k=v gives a/b?id=1&k=v, and a null value becomes the text null.
            sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }
}
