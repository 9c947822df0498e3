/*
 * Write-only body revoking authorisation; it has the same shape as the auth body, but its user
 * list field is ids, not uids.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST user/memberunauth.
 */
public class MemberUnAuthRequestDto implements Serializable {
    private int id;
    /**
     * Several ids packed into one string.
     */
    private String ids;
    private int enterpriseid;
    private int userid;

    public void setId(int id) {
        this.id = id;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
