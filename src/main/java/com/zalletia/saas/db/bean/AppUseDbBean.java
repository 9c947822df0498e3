/*
 * Maps one row of the ORMLite "appuses" table, tied to its app through the appid column. The class
 * has setters and no getters, so code can fill and save every column but cannot read one back
 * through this class. Unset fields are saved as 0, false or null.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One way of opening an app; the apps increment replaces all rows of an app at each change.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "appuses")
public class AppUseDbBean {

    /**
     * The database generates this key on create, so any number of rows can carry the same appid.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Indexed, so all rows of one app can be found by appid without scanning the table.
     */
    @DatabaseField(index = true)
    private int appid;

    @DatabaseField
    private String name;

    @DatabaseField
    private String icon;

    @DatabaseField
    private int target;

    @DatabaseField
    private String url;

    @DatabaseField
    private String downloadurl;

    @DatabaseField
    private String packagename;

    @DatabaseField
    private String version;

    @DatabaseField
    private int sort;

    @DatabaseField
    private boolean isshow;

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setIsshow(boolean isshow) {
        this.isshow = isshow;
    }
}
