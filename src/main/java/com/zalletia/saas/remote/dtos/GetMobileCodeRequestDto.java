/*
 * Write-only body asking for a mobile code: the number, a name, and an int action that stays 0
 * unless set.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST common/getcode.
 */
public class GetMobileCodeRequestDto implements Serializable {
    private int action;
    private String mobile;
    private String name;

    public void setAction(int action) {
        this.action = action;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }
}
