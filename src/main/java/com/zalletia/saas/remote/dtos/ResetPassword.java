/*
 * Password change reply: a result flag, false by default, and an errmsg string, null when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/changepassword.
 */
public class ResetPassword implements Serializable {
    private String errmsg;
    private boolean result;

    public String getErrmsg() {
        return errmsg;
    }

    public boolean getResult() {
        return result;
    }
}
