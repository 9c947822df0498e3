/*
 * Reply wrapping a list of Subscription items; the getter returns the field as it is held, so it
 * is null unless something fills it.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET PublicSubscription/subscriptionslist.
 */
public class SubscriptionsResponseDto implements Serializable {
    private List<Subscription> subscriptions;

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
