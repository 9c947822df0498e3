/*
 * Request body pairing an int groupid with a userid that, unlike most request bodies here, is a
 * String.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST group/adduser.
 */
public class AddGroupUserRequestDto implements Serializable {
    private int groupid;
    private String userid;

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
