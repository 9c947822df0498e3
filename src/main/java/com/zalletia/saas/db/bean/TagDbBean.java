/*
 * Maps one row of the ORMLite table "tags", keyed by the caller-assigned tid, with a name, a sort
 * number, a display flag and a last update time.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("serial")
@DatabaseTable(tableName = "tags")
public class TagDbBean {

    @DatabaseField(id = true)
    private int tid;

    @DatabaseField
    private String tname;

    @DatabaseField
    private int orderNumber; // 排序序号

    /**
     * Held as an int, not a boolean; the class accepts any value and leaves its meaning to
     * callers.
     */
    @DatabaseField
    private int isShowOnStore; //是否展示在店铺中页面

    /**
     * Kept as text, and no parsing happens here.
     */
    @DatabaseField
    private String lastupdatetime;


    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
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

    public int getIsShowOnStore() {
        return isShowOnStore;
    }

    public void setIsShowOnStore(int isShowOnStore) {
        this.isShowOnStore = isShowOnStore;
    }
}
