/*
 * Holds one row of the department screen, which is either a sub-department or a person depending
 * on itemtype. The class has no logic: every field has a plain getter and setter, nothing is
 * checked or derived, and any field not yet set reads null, 0 or false.
 */
package com.zalletia.saas.bean;

/**
 * A row of the department screen: a sub-department or a person.
 */
public class EnterpriseLinkman {
    /**
     * 1 department, 2 person.
     */
    private int itemtype;
    /**
     * Both ids default to 0 until set; this class does not check that they agree with itemtype.
     */
    private int departmentid;
    private int userid;
    private String name;
    private String img;
    private String email;
    private String job;
    private String mobile;
    private String departments;
    private String departmentnames;
    /**
     * It is read through getIsadmin, not the usual isIsadmin form, so any tool that looks up the
     * boolean getter by name has to use that name.
     */
    private boolean isadmin;
    /**
     * This value is only stored here; nothing in this class computes it from name.
     */
    private String sortLetters;

    public int getItemtype() {
        return itemtype;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public int getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(int departmentid) {
        this.departmentid = departmentid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDepartments() {
        return departments;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    public String getDepartmentnames() {
        return departmentnames;
    }

    public void setDepartmentnames(String departmentnames) {
        this.departmentnames = departmentnames;
    }

    public boolean getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(boolean isadmin) {
        this.isadmin = isadmin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
