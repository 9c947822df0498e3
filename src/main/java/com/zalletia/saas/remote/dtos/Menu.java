/*
 * Read-only menu entry of a subscription with its own id, a parentid, an ordernumber, a type, and
 * title and value strings.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of Menus.menus.
 */
public class Menu implements Serializable {
    private int menuid;
    /**
     * No sorting by this value happens here.
     */
    private int ordernumber;
    /**
     * An int like menuid, so a missing parent reads as 0.
     */
    private int parentid;
    private int subscriptionid;
    private String title;
    private int type;
    private String value;

    public int getMenuid() {
        return menuid;
    }

    public int getOrdernumber() {
        return ordernumber;
    }

    public int getParentid() {
        return parentid;
    }

    public int getSubscriptionid() {
        return subscriptionid;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
