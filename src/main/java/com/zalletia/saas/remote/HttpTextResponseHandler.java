/*
 * Text callback that overrides string success and failure with empty bodies.
 */
package com.zalletia.saas.remote;

public class HttpTextResponseHandler extends HttpResponseHandler<String> {

    @Override
    public void onSuccess(String response) { }

    @Override
    public void onFailure(int status, String error) { }
}
