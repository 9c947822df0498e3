package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A department of the current enterprise, kept in step with the server by the departments
 * increment.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "departments")
public class DepartmentDbBean {

    /**
     * The server's department id, set by the caller before the row is created.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * Indexed for queries that pick one enterprise's departments.
     */
    @DatabaseField(index = true)
    private int enterpriseid;

    @DatabaseField
    private String name;

    @DatabaseField
    private String desc;

    /**
     * The parent department id; 0 for a top-level department.
     */
    @DatabaseField(index = true)
    private int parent;

    @DatabaseField
    private int order;

    /**
     * The ids from the top department down to this one, joined by dots.
     */
    @DatabaseField
    private String path;

    @DatabaseField
    private int status;

    @DatabaseField
    private String lastupdatetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Since 0 stands for no parent, no department can use id 0 without its children looking
     * top-level.
     */
    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * For department 7 under 3 under top-level 1 the path is "1.3.7". String.split takes a regex,
     * so split on "\\." and not on ".".
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }
}
