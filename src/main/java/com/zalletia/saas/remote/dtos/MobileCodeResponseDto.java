/*
 * Reply to a code request: success, an error text, and a serialnumber string that the mobile login
 * and password reset bodies also carry.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST common/getcode.
 */
public class MobileCodeResponseDto implements Serializable {
    private String error;
    private String serialnumber;
    private boolean success;

    public String getError() {
        return error;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public boolean isSuccess() {
        return success;
    }
}
