/*
 * Reply whose result is an int, read as 0 when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST PublicSubscription/messagesend.
 */
public class MessagesendResponseDto implements Serializable {
    private int result;

    public int getResult() {
        return result;
    }
}
