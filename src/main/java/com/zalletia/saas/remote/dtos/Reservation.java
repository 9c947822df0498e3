package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of bean.Agenda.users: an invited user and the answer given.
 */
public class Reservation implements Serializable {
    private String name;
    private int userId;
    /**
     * userStatus is a plain int, so a missing value reads as 0.
     */
    private int userStatus;

    public String getName() {
        return name;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserStatus() {
        return userStatus;
    }
}
