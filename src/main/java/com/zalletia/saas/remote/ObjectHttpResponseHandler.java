/*
 * Adapts the library's text callback to a typed HttpResponseHandler by turning each reply into
 * either a DTO or a status-and-message failure. Transport failures are passed through, with a
 * host-connection error mapped to the no-network code. An empty body, a body beginning with an
 * errorcode JSON field, or JSON that Gson cannot parse into the target class each become failures;
 * anything else is parsed with Gson and handed to onSuccess.
 */
package com.zalletia.saas.remote;

import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.dtos.ErrorDto;
import com.zalletia.saas.util.L;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;

public class ObjectHttpResponseHandler<T> extends TextHttpResponseHandler {

    protected HttpResponseHandler<T> _handler;
    private Class<T> _dtoClass;
    private static final String TAG = "CarClient";
    private Gson gson = new Gson();

    public ObjectHttpResponseHandler(HttpResponseHandler<T> handler, Class<T> dtoClass) {
        this._handler = handler;
        this._dtoClass = dtoClass;
    }
    @Override
    public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
        L.e(TAG + throwable.toString());
        String msg = throwable.getMessage();
        // A refused or unreachable host is reported like being offline, with the same message and
        // status code that HttpBaseClient uses.
        if(throwable instanceof HttpHostConnectException){
            msg="网络不可用,请稍后重试";
            statusCode=SharedPreferencesConstant.NoNetworkStatusCode;
        }
        _handler.onFailure(statusCode, msg);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A reply with no body counts as a failure with code 500, even when the HTTP status itself
        // was a success.
        if(responseString==null || responseString.equals("")){
            _handler.onFailure(500, "未知异常:statusCode"+statusCode);
            return;
        }

        // Only a body whose text begins exactly with {"errorcode": is treated as a server error;
        // its code and message come from the parsed ErrorDto.
        if (responseString.startsWith("{\"errorcode\":")) {
            try {
                ErrorDto error = gson.fromJson(responseString, ErrorDto.class);
                _handler.onFailure(error.getErrorcode(), error.getErrmsg());
            } catch (JsonSyntaxException e) {
                L.e(TAG + e.toString());
                _handler.onFailure(500, "未知异常:" + responseString);
            }
        } else {
            try {
                T dto = null;
                // Both branches parse the whole body into _dtoClass, so a JSON array works only if
                // that class is itself an array type.
                if (responseString.startsWith("[") && responseString.endsWith("]")) {
                    dto = gson.fromJson(responseString, _dtoClass);
                } else {
                    dto = gson.fromJson(responseString, _dtoClass);
                }
                if (_handler != null) {
                    _handler.onSuccess(dto);
                }
            } catch (JsonSyntaxException e) {
                L.e(TAG + e.toString());
                _handler.onFailure(500, "未知异常:" + e.getMessage());
            }

        }
    }
}
