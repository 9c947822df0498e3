package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET PublicSubscription/subscriptionmessage.
 */
public class SubscriptionmessageResponseDto implements Serializable {
}
