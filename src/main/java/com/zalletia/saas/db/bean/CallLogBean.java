/*
 * A call log stored as six lists that are read by the same index. Each call has an info string, an
 * array of names, an array of user ids, an icon, a time and a type. Nothing here keeps the six
 * lists the same length, so code that adds a call must append to each list.
 */
package com.zalletia.saas.db.bean;

import java.util.ArrayList;
import java.util.Date;

/**
 * The call log of a user, kept in preferences as parallel lists: one entry in each per call.
 */
public class CallLogBean {
    private ArrayList<String> infos = new ArrayList<String>();
    /**
     * Each entry is an array, so one call can name several people; userIds holds arrays in the
     * same way.
     */
    private ArrayList<String[]> names = new ArrayList<String[]>();
    private ArrayList<Integer[]> userIds = new ArrayList<Integer[]>();
    private ArrayList<String> icons = new ArrayList<String>();
    private ArrayList<Date> times = new ArrayList<Date>();
    private ArrayList<Integer> types = new ArrayList<Integer>();

    public ArrayList<String> getInfos() {
        return infos;
    }

    /**
     * The setters replace a whole list, and the getters return the lists themselves, so changes
     * made through a returned list show up in this bean.
     */
    public void setInfos(ArrayList<String> infos) {
        this.infos = infos;
    }

    public ArrayList<String[]> getNames() {
        return names;
    }

    public void setNames(ArrayList<String[]> names) {
        this.names = names;
    }

    public ArrayList<Integer[]> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<Integer[]> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public void setIcons(ArrayList<String> icons) {
        this.icons = icons;
    }

    public ArrayList<Date> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Date> times) {
        this.times = times;
    }

    public ArrayList<Integer> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<Integer> types) {
        this.types = types;
    }
}
