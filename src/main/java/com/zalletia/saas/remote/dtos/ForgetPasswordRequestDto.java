/*
 * Write-only body for a password reset, carrying mobile, name, new password, a code and a
 * serialnumber; the getcode reply also carries a serialnumber field.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST account/forgetpassword.
 */
public class ForgetPasswordRequestDto implements Serializable {
    private String code;
    private String mobile;
    private String name;
    private String password;
    /**
     * Held as a String rather than a number, so leading zeros and letters survive unchanged.
     */
    private String serialnumber;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }
}
