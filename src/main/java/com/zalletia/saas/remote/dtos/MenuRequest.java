/*
 * Carries a single subscriptionid, which reads 0 until setSubscriptionid is called.
 */
package com.zalletia.saas.remote.dtos;

public class MenuRequest {
	
	private int subscriptionid;

	public int getSubscriptionid() {
		return subscriptionid;
	}

	public void setSubscriptionid(int subscriptionid) {
		this.subscriptionid = subscriptionid;
	}

	

}
