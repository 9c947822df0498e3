/*
 * Mutable weekday row holding a label, an int count and a selected flag. All three are readable
 * and writable, so a row's selection can be toggled in place.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * A weekday row of SelectWeekActivity.
 */
public class Weeks implements Serializable {
    private int count;
    private String week;
    /**
     * Defaults to false, so a new row starts unselected.
     */
    private boolean select;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
