/*
 * Request body for sms/send, holding the message text, the recipient mobile numbers and the
 * sender's user id. All three are written through setters, and only the content can be read back.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST sms/send.
 */
public class SmsSendRequestDto implements Serializable {
    private String content;
    private String[] mobiles;
    private int userid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMobiles(String[] mobiles) {
        this.mobiles = mobiles;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
