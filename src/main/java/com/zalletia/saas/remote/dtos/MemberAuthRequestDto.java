/*
 * Write-only body granting a member authorisation: an id, a uids string holding several users, the
 * enterprise id and a userid.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST user/memberauth.
 */
public class MemberAuthRequestDto implements Serializable {
    private int id;
    /**
     * Named uids here but ids in the unauth body.
     */
    private String uids;
    private int enterpriseid;
    private int userid;

    public void setId(int id) {
        this.id = id;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
