package com.zalletia.saas.bean;

/**
 * A chat message in a group (push type 2).
 */
public class GroupMessage {
    private int gid;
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

    public int getGid() {
        return gid;
    }

    public int getSid() {
        return sid;
    }

    public int getRid() {
        return rid;
    }

    /**
     * The content kind, 1 to 3. The push type 2 lives in PushMessage, not here.
     */
    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Text, not a number: "5" means five seconds and must be parsed. It applies only when type is
     * 3.
     */
    public String getSpeechlength() {
        return speechlength;
    }

    public String getTime() {
        return time;
    }
}
