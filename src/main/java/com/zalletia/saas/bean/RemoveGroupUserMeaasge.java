package com.zalletia.saas.bean;

/**
 * A user removed from a group (push type 8).
 */
public class RemoveGroupUserMeaasge {
    private int gid;
    private int rid;
    /**
     * The user who left the group.
     */
    private int uid;

    /**
     * Getters only, so the ids cannot be set through this class. Each is 0 until filled.
     */
    public int getGid() {
        return gid;
    }

    public int getRid() {
        return rid;
    }

    public int getUid() {
        return uid;
    }
}
