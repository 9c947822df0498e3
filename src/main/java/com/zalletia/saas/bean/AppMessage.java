package com.zalletia.saas.bean;

import java.util.List;

/**
 * A reminder from an app (push type 3), with its data entries and the urls it opens.
 */
public class AppMessage {
    private String appcode;
    private int rid;
    private int type;
    private String message;
    private String time;
    /**
     * Entries sort by key through AppMessageData's compareTo.
     */
    private List<AppMessageData> data;
    /**
     * Neither list is set here; both stay null unless the JSON fills them.
     */
    private List<AppMessageHandle> handles;

    public String getAppcode() {
        return appcode;
    }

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

    public List<AppMessageData> getData() {
        return data;
    }

    public List<AppMessageHandle> getHandles() {
        return handles;
    }
}
