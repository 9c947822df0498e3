package com.zalletia.saas.bean;

/**
 * A message handed to the open chat screens through ChatEventHandler.
 */
public class MessageBean {
    /**
     * The id of the stored message; 0 for a notice that is not stored.
     */
    private int mid;
    private int userid;
    private int type;
    /**
     * 1 text, 2 image, 3 voice.
     */
    private int contenttype;
    private String content;
    private int audiolength;
    /**
     * The conversation the message belongs to; callers set it as the group key.
     */
    private String groupid;
    private String sendid;
    private String sendheadphoto;
    private String sendtime;

    /**
     * Check for 0 before looking up a stored row, because a notice has no id.
     */
    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Whole seconds as an int, unlike the text speechlength of the push message beans.
     */
    public void setAudiolength(int audiolength) {
        this.audiolength = audiolength;
    }

    public String getGroupid() {
        return groupid;
    }

    /**
     * Named setGroupkey, but it writes groupid. Read the value back with getGroupid.
     */
    public void setGroupkey(String groupid) {
        this.groupid = groupid;
    }

    public String getSendid() {
        return sendid;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    public void setSendheadphoto(String sendheadphoto) {
        this.sendheadphoto = sendheadphoto;
    }

    /**
     * Kept as text in whatever form the caller sets.
     */
    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }
}
