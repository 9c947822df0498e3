/*
 * Holds a read-only system notice: rid, type, message and time have getters but no setters, so
 * values can only be filled by direct field access.
 */
package com.zalletia.saas.bean;

/**
 * A system notice (push type 4).
 */
public class SystemMessage {
    private int rid;
    private int type;
    private String message;
    private String time;

    public int getRid() {
        return rid;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
