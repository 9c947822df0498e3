/*
 * Write-only body holding one content string to send to a subscription.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST PublicSubscription/messagesend.
 */
public class MessagesendRequest implements Serializable {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
