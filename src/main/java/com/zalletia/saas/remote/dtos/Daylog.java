/*
 * Read-only day entry: day and week as Strings and a list of Item entries, returned as stored.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Item of MapsignlogsResponseDto.daylogs.
 */
public class Daylog implements Serializable {
    private String day;
    private List<Item> items;
    private String week;

    public String getDay() {
        return day;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getWeek() {
        return week;
    }
}
