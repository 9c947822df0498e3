package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One handle of an app message: the url the message opens.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "appmessages")
public class AppMessageDbBean {

    /**
     * Generated key only. One message can have several handles, so rows are reached through the
     * indexed mid and groupid rather than by this id.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int appid;

    @DatabaseField(index = true)
    private String groupid;

    /**
     * The id of the message in the messages table.
     */
    @DatabaseField(index = true)
    private int mid;

    /**
     * 1 Android url, 3 HTML5 url.
     */
    @DatabaseField
    private int type;

    @DatabaseField
    private String url;

    /**
     * Setters cover every column but id, while only type and url can be read back through the
     * bean.
     */
    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
