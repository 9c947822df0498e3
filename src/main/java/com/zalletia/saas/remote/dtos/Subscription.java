/*
 * Describes one serializable subscription: its id, alias, BigHeadImg string, enterprisedid, type
 * code, description and a list of Menu entries.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class Subscription  implements Serializable{
	private int subscriptionid;
	private String subscriptionalias;
	/**
	 * BigHeadImg is capitalized, yet its accessors getBigHeadImg and setBigHeadImg map to the bean
	 * property bigHeadImg.
	 */
	private String BigHeadImg;
	private int enterprisedid;
    private int type;
	/**
	 * The menus list is stored and returned by reference and stays null until setMenus is called;
	 * serializing this object needs its Menu elements to be serializable too.
	 */
	private List<Menu>menus;
	
	private String subscriptiondescription;

	public int getSubscriptionid() {
		return subscriptionid;
	}

	public void setSubscriptionid(int subscriptionid) {
		this.subscriptionid = subscriptionid;
	}

	public String getSubscriptionalias() {
		return subscriptionalias;
	}

	public void setSubscriptionalias(String subscriptionalias) {
		this.subscriptionalias = subscriptionalias;
	}

	public String getBigHeadImg() {
		return BigHeadImg;
	}

	public void setBigHeadImg(String bigHeadImg) {
		BigHeadImg = bigHeadImg;
	}

	public int getEnterprisedid() {
		return enterprisedid;
	}

	public void setEnterprisedid(int enterprisedid) {
		this.enterprisedid = enterprisedid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Menu> getMenus() {
		return menus;
	}

	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}

	public String getSubscriptiondescription() {
		return subscriptiondescription;
	}

	public void setSubscriptiondescription(String subscriptiondescription) {
		this.subscriptiondescription = subscriptiondescription;
	}

	
	
}
