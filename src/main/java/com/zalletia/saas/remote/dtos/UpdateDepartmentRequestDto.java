/*
 * Request body for department/update, holding the new department name plus the department,
 * enterprise and user ids. The fields are write-only through setters, and any id left unset stays
 * 0 rather than being empty.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST department/update.
 */
public class UpdateDepartmentRequestDto implements Serializable {
    private String departmentName;
    private int departmentid;
    private int enterpriseid;
    private int userid;

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDepartmentid(int departmentid) {
        this.departmentid = departmentid;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
