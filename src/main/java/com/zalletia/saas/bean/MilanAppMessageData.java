/*
 * Holds the type, status, name and reason text of an approval app message, with plain getters and
 * setters. type and status are kept as strings, so a caller must compare them as text, not as
 * numbers.
 */
package com.zalletia.saas.bean;

/**
 * The data of an approval app message.
 */
public class MilanAppMessageData {
    private String type;
    private String status;
    private String name;
    private String reason;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
