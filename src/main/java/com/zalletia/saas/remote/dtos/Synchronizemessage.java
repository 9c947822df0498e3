/*
 * Message item that pairs an int type with a Content payload, both readable and writable. This
 * class does not give the type's values any meaning.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET PublicSubscription/subscriptionmessage. Item of SynchronizemessageResponseDto.SynchronizeMessages.
 */
public class Synchronizemessage implements Serializable {
    private Content content;
    private int type;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
