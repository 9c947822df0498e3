/*
 * Maps one row of the ORMLite "messages" table. The class is Serializable, so a whole message can
 * go wherever Java serialisation is used. The groupid column is indexed, so the messages of one
 * conversation are read by that column. Fields left unset are saved as 0 or null.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A chat message of one conversation (groupid).
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "messages")
public class MessageDbBean implements Serializable {

    /**
     * Given by the database on create when left at 0; an id set before the create is kept.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * rid has a setter but no getter, so it is written with the row but not read back through this
     * class.
     */
    @DatabaseField
    private int rid;

    /**
     * The conversation kind: 1 personal, 2 group, 3 app, 4 system, 9 service account.
     */
    @DatabaseField
    private int type;

    /**
     * 1 text, 2 image, 3 voice.
     */
    @DatabaseField
    private int contenttype;

    @DatabaseField
    private String content;

    @DatabaseField(index = true)
    private String groupid;

    /**
     * sendtime and sendid are both kept as text, and nothing here parses them, so their format is
     * whatever the caller stores.
     */
    @DatabaseField
    private String sendtime;

    @DatabaseField
    private String sendid;

    @DatabaseField
    private int audiolength;

    @DatabaseField
    private String local;

    @DatabaseField
    private String smalllocal;

    public int getId() {
        return id;
    }

    /**
     * id is the primary key. Setting an id that is already in use makes the create clash with the
     * existing row, while leaving it at 0 lets the database choose the id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getSendid() {
        return sendid;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    public int getAudiolength() {
        return audiolength;
    }

    public void setAudiolength(int audiolength) {
        this.audiolength = audiolength;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getSmalllocal() {
        return smalllocal;
    }

    public void setSmalllocal(String smalllocal) {
        this.smalllocal = smalllocal;
    }
}
