/*
 * Maps one row of the ORMLite "apps" table onto a plain object. ORMLite reads and writes each
 * field marked @DatabaseField as a column when it loads or saves a row, and callers fill and read
 * a bean through its setters and getters. appid is the primary key, so the table holds at most one
 * row per appid, and fields never set are saved with their Java defaults: 0, false or null.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app of the app store, kept in step with the server by the apps increment.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "apps")
public class AppDbBean {

    /**
     * The server's app id, set by the caller before the row is created.
     */
    @DatabaseField(id = true)
    private int appid;

    /**
     * Indexed, so a lookup by appcode need not scan the whole table. Unlike appid it is not a key,
     * so the column itself does not stop two rows from sharing a code.
     */
    @DatabaseField(index = true)
    private String appcode;

    @DatabaseField
    private String appname;

    @DatabaseField
    private String icon;

    /**
     * An int column, so a row saved without calling setStatus stores 0.
     */
    @DatabaseField
    private int status;

    /**
     * Kept as text rather than a date type. Whatever string the caller passes is saved as it is,
     * and nothing here parses or compares it.
     */
    @DatabaseField
    private String lastupdatetime;

    @DatabaseField
    private String desc;

    @DatabaseField
    private int target;

    @DatabaseField
    private int tid;

    @DatabaseField
    private String tname;

    @DatabaseField
    private String downloadurl;

    @DatabaseField
    private String url;

    @DatabaseField
    private String packagename;

    @DatabaseField
    private String version;

    @DatabaseField
    private String fees;

    @DatabaseField
    private String capacity;

    @DatabaseField
    private String developer;

    @DatabaseField
    private String updated;

    /**
     * A new bean starts with both flags false, and that is what gets saved if their setters are
     * never called.
     */
    @DatabaseField
    private boolean isshowonstore;

    @DatabaseField
    private boolean isshowconment;

    /**
     * The app's image urls joined by commas.
     */
    @DatabaseField
    private String images;

    @DatabaseField
    private int sort;

    /**
     * The primary key. It is 0 until setAppid is called, and a bean saved in that state takes 0 as
     * its key.
     */
    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The only accessor for lastupdatetime, so the value is written with the row but no getter in
     * this class returns it.
     */
    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Named isIsshowonstore because a boolean getter is "is" plus the capitalised field name, and
     * this field already starts with "is". Bean introspection therefore still reports the property
     * as isshowonstore.
     */
    public boolean isIsshowonstore() {
        return isshowonstore;
    }

    public void setIsshowonstore(boolean isshowonstore) {
        this.isshowonstore = isshowonstore;
    }

    public boolean isIsshowconment() {
        return isshowconment;
    }

    public void setIsshowconment(boolean isshowconment) {
        this.isshowconment = isshowconment;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
