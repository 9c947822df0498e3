/*
 * Holds a message between two users: the two user ids, the content type, the message body, the
 * voice length and the send time. Every field except time has a setter; time can be read but is
 * filled only by something that writes the field directly.
 */
package com.zalletia.saas.bean;

/**
 * A chat message between two users (push type 1).
 */
public class PersonalMessage {
    private int sid;
    private int rid;
    /**
     * 1 text, 2 image, 3 voice.
     */
    private int type;
    private String message;
    /**
     * Seconds of a voice message, as text.
     */
    private String speechlength;
    private String time;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getType() {
        return type;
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

    public String getSpeechlength() {
        return speechlength;
    }

    public void setSpeechlength(String speechlength) {
        this.speechlength = speechlength;
    }

    public String getTime() {
        return time;
    }
}
