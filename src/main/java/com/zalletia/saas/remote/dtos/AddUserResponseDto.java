/*
 * Reply with a result flag and a message field spelled errMsg, unlike the errmsg of the other
 * replies here.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST common/adduser.
 */
public class AddUserResponseDto implements Serializable {
    private String errMsg;
    private boolean result;

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isResult() {
        return result;
    }
}
