/*
 * Write-only body naming one group and one user, both as ints that go out as 0 if unset.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST group/removeuser.
 */
public class RemoveUserGroupRequestDto implements Serializable {
    private int groupid;
    private int userid;

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
