package com.zalletia.saas.activity;

/**
 * A message sent to a public account: sender (sid), the account (rid), the type (1 text) and the
 * text. Its JSON has the field names of the received Content, so the stored copy reads back as
 * Content.
 */
public class SendContent {
    /**
     * Only message has a getter; sid, rid and type are set here and reach the JSON through the
     * fields themselves.
     */
    private int sid;
    private int rid;
    private int type;
    private String message;

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
