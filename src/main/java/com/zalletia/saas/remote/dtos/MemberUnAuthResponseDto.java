/*
 * Reply of revoking authorisation: success, false by default, and an error string that is null
 * when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/memberunauth.
 */
public class MemberUnAuthResponseDto implements Serializable {
    private String error;
    private boolean success;

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
