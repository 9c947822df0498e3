/*
 * Request body for group/update. The ids are boxed Integer, so unlike the int-based request bodies
 * an unset id stays null instead of 0.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST group/update.
 */
public class UpdateGroupRequestDto implements Serializable {
    private Integer groupid;
    private String name;
    private Integer userid;

    public void setGroupid(Integer groupid) {
        this.groupid = groupid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }
}
