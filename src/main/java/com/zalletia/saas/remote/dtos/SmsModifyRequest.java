/*
 * Request body for account/modifyissms, carrying a user id and an int SMS flag that are set
 * through setters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST account/modifyissms.
 */
public class SmsModifyRequest implements Serializable {
    private int isSMS;
    private int userid;

    public void setIssms(int issms) {
        isSMS = issms;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
