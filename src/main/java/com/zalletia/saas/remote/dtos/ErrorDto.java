package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Error reply: a body that starts with {"errorcode": carries the code and message that
 * ObjectHttpResponseHandler passes to onFailure.
 */
public class ErrorDto implements Serializable {
    private String errmsg;
    /**
     * errorcode is a primitive int, so a body lacking it yields 0.
     */
    private int errorcode;

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrorcode() {
        return errorcode;
    }
}
