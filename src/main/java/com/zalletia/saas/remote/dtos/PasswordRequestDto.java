/*
 * Write-only body that changes a password, carrying the user id with the old and new password
 * strings, both passed through as given.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST user/changepassword.
 */
public class PasswordRequestDto implements Serializable {
    private int userid;
    private String newpassword;
    private String oldpassword;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }
}
