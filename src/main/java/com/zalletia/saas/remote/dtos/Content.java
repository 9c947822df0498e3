/*
 * Read-only message record: text, int messageid, type and rid, two time strings and a list of
 * Material items.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET PublicSubscription/historymessage (as an array). Item of Synchronizemessage.content.
 */
public class Content implements Serializable {
    /**
     * Returned as stored, so it is null if never filled.
     */
    private List<Material> materials;
    private String message;
    private int messageid;
    /**
     * time and sendtime are separate Strings with no parsing here, so their formats are whatever
     * the reply holds.
     */
    private String time;
    private int type;
    private int rid;
    private String sendtime;

    public List<Material> getMaterials() {
        return materials;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageid() {
        return messageid;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getRid() {
        return rid;
    }

    public String getSendtime() {
        return sendtime;
    }
}
