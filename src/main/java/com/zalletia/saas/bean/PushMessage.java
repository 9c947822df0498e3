package com.zalletia.saas.bean;

/**
 * A push message as the server sends it: the type names the shape of the JSON in content.
 */
public class PushMessage {
    /**
     * 1 personal, 2 group, 3 app, 4 system, 5 group created, 6 group renamed, 7 users added to a
     * group, 8 user removed from a group, 9 service account.
     */
    private int type;
    /**
     * The JSON of the message of that type.
     */
    private String content;
    /**
     * True for a message fetched from the offline store rather than pushed.
     */
    private boolean isoffline;

    public int getType() {
        return type;
    }

    /**
     * Parse this into the bean for getType(), e.g. type 5 into CreateGroupMessage and type 8 into
     * RemoveGroupUserMeaasge.
     */
    public String getContent() {
        return content;
    }

    public boolean isoffline() {
        return isoffline;
    }
}
