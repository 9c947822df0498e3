/*
 * Query holder for the subscription list call, carrying just a user id that can be both set and
 * read.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Query of GET PublicSubscription/subscriptionslist.
 */
public class SubscriptionsDto implements Serializable {
    private int userid;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
