/*
 * Request body carrying a department name plus parent, enterprise and user ids, set through
 * setters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST department/add.
 */
public class AddDepartmentRequestDto implements Serializable {
    private String departmentName;
    /**
     * parentid and the other ids are plain ints, so an id never set is 0 rather than absent.
     */
    private int parentid;
    private int enterpriseid;
    private int userid;

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
