/*
 * Reply carrying queued push messages as a list of PushMessage beans, plus an int repeatsign like
 * the department increment reply.
 */
package com.zalletia.saas.remote.dtos;

import com.zalletia.saas.bean.PushMessage;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of POST message/getofflinemessage.
 */
public class OffLineMessageResponseDto implements Serializable {
    private List<PushMessage> messages;
    private int repeatsign;

    public List<PushMessage> getMessages() {
        return messages;
    }

    public int getRepeatsign() {
        return repeatsign;
    }
}
