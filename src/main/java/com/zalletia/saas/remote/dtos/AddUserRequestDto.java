/*
 * Request body describing a user to add: name, alias, email, mobile and enterprisename as Strings,
 * plus department, enterprise and user ids as ints. It has setters only; an int never set stays 0
 * and a String stays null.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST common/adduser.
 */
public class AddUserRequestDto implements Serializable {
    /**
     * departmentid is a plain int, so leaving it unset gives 0, not an empty value.
     */
    private int departmentid;
    private String email;
    private String mobile;
    private String name;
    private int enterpriseid;
    private String enterprisename;
    private String useralias;
    private int userid;

    public void setDepartmentid(int departmentid) {
        this.departmentid = departmentid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setEnterprisename(String enterprisename) {
        this.enterprisename = enterprisename;
    }

    public void setUseralias(String useralias) {
        this.useralias = useralias;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
