package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET PublicSubscription/subscriptionmessage. No caller reads its fields.
 */
public class SubscriptionmessageResponseDto implements Serializable {
}
