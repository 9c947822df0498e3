package com.zalletia.saas.bean;

import java.io.Serializable;

/**
 * A user removed from a group (push type 8).
 */
public class RemoveGroupUserMeaasge implements Serializable {
    private int gid;
    private int rid;
    /**
     * The user who left the group.
     */
    private int uid;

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
