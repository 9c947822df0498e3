/*
 * Request body with a single receiver String, unlike the array in CallConferenceRequestDto, plus
 * initiator and userid.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST call/simple.
 */
public class CallSimpleRequestDto implements Serializable {
    private String receiver;
    private String initiator;
    private int userid;

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
