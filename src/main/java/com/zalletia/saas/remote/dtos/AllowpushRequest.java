/*
 * Request body naming a subscription and a user by int id, set through setters only; an id never
 * set stays 0.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST PublicSubscription/allowpush.
 */
public class AllowpushRequest implements Serializable {
    private int subscriptionid;
    private int userid;

    public void setSubscriptionid(int subscriptionid) {
        this.subscriptionid = subscriptionid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
