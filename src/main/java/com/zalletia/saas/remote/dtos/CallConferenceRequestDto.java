/*
 * Request body with a String array of receivers, plus title, initiator and userid, set through
 * setters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST call/conference.
 */
public class CallConferenceRequestDto implements Serializable {
    /**
     * The array is stored as passed in, not copied, so later writes to it by the caller are seen
     * here.
     */
    private String[] receiver;
    private String title;
    private String initiator;
    private int userid;

    public void setReceiver(String[] receiver) {
        this.receiver = receiver;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
