/*
 * Write-only body for logging in by mobile: the number, the code received, and the serialnumber
 * that the getcode reply also carries.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST account/mobilelogin.
 */
public class LoginMobileRequestDto implements Serializable {
    private String code;
    private String mobile;
    private String serialnumber;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }
}
