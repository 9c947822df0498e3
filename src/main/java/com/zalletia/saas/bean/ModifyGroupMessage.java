package com.zalletia.saas.bean;

/**
 * A group renamed (push type 6).
 */
public class ModifyGroupMessage {
    private int gid;
    private int rid;
    /**
     * The user who renamed the group.
     */
    private int uid;
    private String name;

    public int getGid() {
        return gid;
    }

    public int getRid() {
        return rid;
    }

    public int getUid() {
        return uid;
    }

    /**
     * The group's name after the rename. uid is the user who made it.
     */
    public String getName() {
        return name;
    }
}
