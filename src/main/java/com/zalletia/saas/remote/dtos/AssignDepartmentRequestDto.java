/*
 * Request body naming a department, an enterprise, a userid and a list of user ids, set through
 * setters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Body of POST department/assign.
 */
public class AssignDepartmentRequestDto implements Serializable {
    private int departmentid;
    /**
     * setUserids keeps the list object it is given, so later changes the caller makes to that list
     * show through here.
     */
    private List<Integer> userids;
    private int enterpriseid;
    private int userid;

    public void setDepartmentid(int departmentid) {
        this.departmentid = departmentid;
    }

    public void setUserids(List<Integer> userids) {
        this.userids = userids;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
