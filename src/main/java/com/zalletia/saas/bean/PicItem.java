package com.zalletia.saas.bean;

import java.io.Serializable;

/**
 * An image shown in a chat, handed to the picture viewer; the viewer's list sorts oldest first.
 */
public class PicItem implements Serializable, Comparable<PicItem> {
    /**
     * The id of the message the image came in.
     */
    private int id;
    /**
     * Every field is an int or a String, so default serialization covers the whole item.
     */
    private String uuid;
    private String url;
    /**
     * The local file path.
     */
    private String loacl;
    /**
     * The send time, "yyyy-MM-dd HH:mm:ss".
     */
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoacl() {
        return loacl;
    }

    public void setLoacl(String loacl) {
        this.loacl = loacl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int compareTo(PicItem another) {
        // Plain string order matches time order for the "yyyy-MM-dd HH:mm:ss" form, e.g.
        // "2016-03-04 23:59:00" sorts before "2016-03-05 09:00:00". An item whose time was never
        // set throws NullPointerException.
        return time.compareTo(another.time);
    }
}
