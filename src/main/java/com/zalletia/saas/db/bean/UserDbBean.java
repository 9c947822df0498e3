package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact of the current enterprise, kept in step with the server by the users increment.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "users")
public class UserDbBean {

    /**
     * The server's user id, set by the caller before the row is created; the increment sync finds,
     * updates and removes users by it.
     */
    @DatabaseField(id = true)
    private int userid;

    /**
     * Contact lists are read per enterprise, so this column is indexed.
     */
    @DatabaseField(index = true)
    private int enterpriseid;

    @DatabaseField
    private String username;

    @DatabaseField
    private String useralias;

    @DatabaseField
    private String headphoto;

    @DatabaseField
    private String mobile;

    @DatabaseField
    private String email;

    @DatabaseField
    private String position;

    @DatabaseField
    private boolean isadmin;

    /**
     * The department id as text; "", "null" and "0" all mean no department.
     */
    @DatabaseField(index = true)
    private String departments;

    @DatabaseField
    private String departmentnames;

    /**
     * 0 for an active user; the sync moves deleted users to the delectedusers table.
     */
    @DatabaseField
    private int status;

    @DatabaseField
    private String lastupdatetime;

    public int getUserid() {
        return userid;
    }

    /**
     * A create with a userid already stored fails on the primary key, so a changed user has to be
     * updated, not created again.
     */
    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseralias() {
        return useralias;
    }

    public void setUseralias(String useralias) {
        this.useralias = useralias;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(boolean isadmin) {
        this.isadmin = isadmin;
    }

    /**
     * Compare against all three no-department forms before parsing: Integer.parseInt throws
     * NumberFormatException on "" and "null".
     */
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }
}
