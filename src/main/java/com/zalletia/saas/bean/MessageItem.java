/*
 * Holds one row of the conversation list: its ids, title, image, preview text, unread count, time
 * and two type codes. Ordering by compareTo puts later times first, so sorting a list of these
 * puts the newest conversation on top.
 */
package com.zalletia.saas.bean;

/**
 * One conversation in the message list; the list sorts newest first.
 */
public class MessageItem implements Comparable<MessageItem> {
    private String groupId;
    private String objectid;
    /**
     * rid and count are boxed Integer values, so they can be null, unlike typ and types, which
     * default to 0.
     */
    private Integer rid;
    private String title;
    private String img;
    private String desc;
    /**
     * Unread messages.
     */
    private Integer count;
    private String time;
    /**
     * The content type of the latest message: 1 text, 2 image, 3 voice.
     */
    private int typ;
    /**
     * The conversation type: 1 personal, 2 group, 3 app, 4 system, 9 service account.
     */
    private int types;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * objectid can be set but not read here; no getter exists for it.
     */
    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTyp() {
        return typ;
    }

    public void setTyp(int typ) {
        this.typ = typ;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    @Override
    public int compareTo(MessageItem another) {
        // The times are compared as strings in reverse order. For example, if this item is "09:30"
        // and the other is "10:05", then "10:05".compareTo("09:30") is positive, so this item
        // sorts after the other. String order matches time order only when every time uses the
        // same fixed-width format. A null time on either item throws NullPointerException.
        return another.time.compareTo(time);
    }
}
