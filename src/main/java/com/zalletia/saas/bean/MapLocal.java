package com.zalletia.saas.bean;

/**
 * The place a user last signed in at.
 */
public class MapLocal {
    /**
     * An unset userid reads as 0 and an unset name as null.
     */
    private int userid;
    private String name;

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
}
