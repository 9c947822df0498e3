/*
 * Write-only body asking for the last messages of several groups for one user id; the group ids
 * travel packed in one string.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST user/lastmessagegroups.
 */
public class LastMessageGroupRequestDto implements Serializable {
    private String groupids;
    private int userid;

    public void setGroupids(String groupids) {
        this.groupids = groupids;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
