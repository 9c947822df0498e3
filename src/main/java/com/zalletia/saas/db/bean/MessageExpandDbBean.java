package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A local mark on one message, such as a voice message having been played.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "messageexpands")
public class MessageExpandDbBean {

    /**
     * Generated key, with no unique constraint on mid and type, so marking the same message twice
     * adds a second row.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The id of the message in the messages table.
     */
    @DatabaseField(index = true)
    private int mid;

    @DatabaseField(index = true)
    private String groupid;

    /**
     * 1 marks a voice message as played (content "true").
     */
    @DatabaseField
    private int type;

    @DatabaseField
    private String content;

    /**
     * Setters only; marks cannot be read back through this bean.
     */
    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
