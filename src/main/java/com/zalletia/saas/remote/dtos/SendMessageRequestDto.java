/*
 * Write-only body with an int type and a content string, which can hold a chat message already
 * turned into JSON.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST message/send.
 */
public class SendMessageRequestDto implements Serializable {
    private String content;
    private int type;

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }
}
