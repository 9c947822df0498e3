/*
 * Read-only record of one message group, returned alone by a single get or as array items by a
 * list call; it carries id, name, image, creator and creation time.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET group/get, GET group/getlist (as an array).
 */
public class GetMessageGroupResponseDto implements Serializable {
    private String createtime;
    private String createusername;
    private int groupid;
    private String image;
    private String name;
    /**
     * Member ids are held as one string, not as a list.
     */
    private String userids;

    public String getCreatetime() {
        return createtime;
    }

    public String getCreateusername() {
        return createusername;
    }

    public int getGroupid() {
        return groupid;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUserids() {
        return userids;
    }
}
