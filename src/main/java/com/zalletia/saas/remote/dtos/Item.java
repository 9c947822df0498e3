/*
 * Read-only entry of a day log: an address, a time string and an int sign type, which is 0 when
 * absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of Daylog.items.
 */
public class Item implements Serializable {
    private String address;
    private int signtype;
    private String time;

    public String getAddress() {
        return address;
    }

    public int getSigntype() {
        return signtype;
    }

    public String getTime() {
        return time;
    }
}
