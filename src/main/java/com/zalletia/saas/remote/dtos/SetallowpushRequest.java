/*
 * Write-only body setting pushes for one subscription and user; allowpush is a primitive, so
 * leaving it unset sends false, the same as an explicit false.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST PublicSubscription/setallowpush.
 */
public class SetallowpushRequest implements Serializable {
    private boolean allowpush;
    private int subscriptionid;
    private int userid;

    public void setAllowpush(boolean allowpush) {
        this.allowpush = allowpush;
    }

    public void setSubscriptionid(int subscriptionid) {
        this.subscriptionid = subscriptionid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
