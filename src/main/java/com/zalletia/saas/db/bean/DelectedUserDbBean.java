/*
 * Maps one row of the ORMLite "delectedusers" table. Rows get a generated id and are looked up by
 * the indexed userid. Only useralias and headphoto have getters, so they are the only columns this
 * class can read back.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user removed from the enterprise, kept so that old chat messages can still show the sender's
 * name and picture.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "delectedusers")
public class DelectedUserDbBean {

    /**
     * The key is generated, not taken from userid, so the table itself does not stop one userid
     * from being stored in more than one row.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int enterpriseid;

    @DatabaseField(index = true)
    private int userid;

    @DatabaseField
    private String username;

    @DatabaseField
    private String useralias;

    @DatabaseField
    private String headphoto;

    public void setEnterpriseid(int enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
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
}
