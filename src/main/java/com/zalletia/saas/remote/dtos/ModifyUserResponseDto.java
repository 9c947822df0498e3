/*
 * Reply of a user update: result, false by default, and an errmsg string that is null when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/modifyuser.
 */
public class ModifyUserResponseDto implements Serializable {
    private String errmsg;
    private boolean result;

    public String getErrmsg() {
        return errmsg;
    }

    public boolean isResult() {
        return result;
    }
}
