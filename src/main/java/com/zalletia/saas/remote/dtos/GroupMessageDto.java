/*
 * Write-only chat payload with a group id, sid, type, text and a speechlength string; setters fill
 * it, and nothing here reads it back.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Chat message written as JSON into SendMessageRequestDto.content.
 */
public class GroupMessageDto implements Serializable {
    private int gid;
    private String message;
    private int sid;
    /**
     * The length is kept as text, not as a number, so no unit or range is enforced here.
     */
    private String speechlength;
    private int type;

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSpeechlength(String speechlength) {
        this.speechlength = speechlength;
    }

    public void setType(int type) {
        this.type = type;
    }
}
