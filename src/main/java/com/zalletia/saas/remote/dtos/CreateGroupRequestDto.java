/*
 * Request body for a new group with a name, a userids String and an int userid, set through
 * setters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST group/add.
 */
public class CreateGroupRequestDto implements Serializable {
    private String name;
    /**
     * userids is one String rather than a List<Integer> as in AssignDepartmentRequestDto.
     */
    private String userids;
    private int userid;

    public void setName(String name) {
        this.name = name;
    }

    public void setUserids(String userids) {
        this.userids = userids;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
