/*
 * Maps one row of the ORMLite "userappinstalls" table. Each row copies the app's code, name, icon,
 * status and last update time next to the user and app ids. The class has only setters, so it is
 * used to build and write rows. Both userid and appid are indexed.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app installed for a user, one row per user and app.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "userappinstalls")
public class UserAppInstallDbBean {

    /**
     * Generated on create. uaid is a separate column that the caller sets.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int uaid;

    @DatabaseField(index = true)
    private int userid;

    @DatabaseField(index = true)
    private int appid;

    @DatabaseField
    private String appcode;

    @DatabaseField
    private String appname;

    @DatabaseField
    private String icon;

    @DatabaseField
    private int status;

    @DatabaseField
    private String lastupdatetime;

    public void setUaid(int uaid) {
        this.uaid = uaid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }
}
