package com.zalletia.saas.bean;

/**
 * Users added to a group (push type 7).
 */
public class AddGroupUserMessage {
    /**
     * No setters: the values come only from the JSON.
     */
    private int gid;
    private int rid;
    /**
     * The added user ids joined by commas.
     */
    private String userids;

    public int getGid() {
        return gid;
    }

    public int getRid() {
        return rid;
    }

    public String getUserids() {
        return userids;
    }
}
