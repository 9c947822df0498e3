package com.zalletia.saas.bean;

/**
 * A group created with the receiver in it (push type 5).
 */
public class CreateGroupMessage {
    private int gid;
    private int rid;
    private String name;
    /**
     * The member ids joined by commas.
     */
    private String userids;

    public int getGid() {
        return gid;
    }

    public int getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    /**
     * The ids come as one string, e.g. "3,7,12"; split it on "," to get each member.
     */
    public String getUserids() {
        return userids;
    }
}
