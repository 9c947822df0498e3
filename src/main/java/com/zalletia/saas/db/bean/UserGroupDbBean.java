package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat group the user belongs to, with its members.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "usergroups")
public class UserGroupDbBean {

    /**
     * Generated key. The same server groupid has one row per signed-in user, so groupid alone does
     * not pick a row.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The server's chat group id.
     */
    @DatabaseField(index = true)
    private int groupid;

    /**
     * The signed-in user the row belongs to; groups are read per user and group.
     */
    @DatabaseField(index = true)
    private int userid;

    @DatabaseField
    private String name;

    @DatabaseField
    private String image;

    /**
     * The member ids joined by commas.
     */
    @DatabaseField
    private String alluserids;

    @DatabaseField
    private int groupnumber;

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * For members 12, 34 and 56 this holds "12,34,56". Split on "," and parse each part; parsing
     * throws if a part carries spaces.
     */
    public String getAlluserids() {
        return alluserids;
    }

    public void setAlluserids(String alluserids) {
        this.alluserids = alluserids;
    }

    public int getGroupnumber() {
        return groupnumber;
    }

    public void setGroupnumber(int groupnumber) {
        this.groupnumber = groupnumber;
    }
}
