/*
 * Request body naming an enterprise, a userid and a departmentid, all ints set through setters
 * only; any id never set stays 0.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST department/delete.
 */
public class DeleteDepartmentRequestDto implements Serializable {
    private int enterpriseid;
    private int userid;
    private int departmentid;

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setDepartmentid(int departmentid) {
        this.departmentid = departmentid;
    }
}
