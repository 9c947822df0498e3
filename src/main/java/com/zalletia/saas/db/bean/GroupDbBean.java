/*
 * Maps one row of the ORMLite table "groups", keyed by the string groupid that the caller sets,
 * with plain getters and setters for application code. Indexes on type, objectid and userid make
 * lookups by those columns cheap.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("serial")
@DatabaseTable(tableName = "groups")
public class GroupDbBean {

    /**
     * String primary key; calling createOrUpdate with a groupid that already exists overwrites
     * that row rather than adding a second one.
     */
    @DatabaseField(id = true)
    private String groupid;

    @DatabaseField
    private String name;

    @DatabaseField(index = true)
    private int type;

    @DatabaseField(index = true)
    private String objectid;

    @DatabaseField(index = true)
    private int userid;

    /**
     * A plain stored count: nothing here increments or resets it, so callers read it, change it
     * and write it back themselves.
     */
    @DatabaseField
    private int unreadnumber;

    /**
     * newmid, newmcontenttype and newmcontent are separate columns with independent setters, so a
     * caller that changes one must also set the others to keep the row consistent.
     */
    @DatabaseField
    private int newmid;

    @DatabaseField
    private int newmcontenttype;

    @DatabaseField
    private String newmcontent;

    @DatabaseField
    private String image;

    /**
     * Kept as text, so ordering by this column in SQL is a string comparison.
     */
    @DatabaseField
    private String modifiedtime;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUnreadnumber() {
        return unreadnumber;
    }

    public void setUnreadnumber(int unreadnumber) {
        this.unreadnumber = unreadnumber;
    }

    public int getNewmid() {
        return newmid;
    }

    public void setNewmid(int newmid) {
        this.newmid = newmid;
    }

    public int getNewmcontenttype() {
        return newmcontenttype;
    }

    public void setNewmcontenttype(int newmcontenttype) {
        this.newmcontenttype = newmcontenttype;
    }

    public String getNewmcontent() {
        return newmcontent;
    }

    public void setNewmcontent(String newmcontent) {
        this.newmcontent = newmcontent;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getModifiedtime() {
        return modifiedtime;
    }

    public void setModifiedtime(String modifiedtime) {
        this.modifiedtime = modifiedtime;
    }
}
