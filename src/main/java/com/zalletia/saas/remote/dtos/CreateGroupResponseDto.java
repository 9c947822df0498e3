/*
 * Reply with a result flag, read through getResult, plus an int groupid and an image string.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST group/add.
 */
public class CreateGroupResponseDto implements Serializable {
    private int groupid;
    private String image;
    private boolean result;

    public int getGroupid() {
        return groupid;
    }

    public String getImage() {
        return image;
    }

    public boolean getResult() {
        return result;
    }
}
