/*
 * A plain holder for a contact's name, mobile number and sortLetters, with no database mapping.
 * Each field stays null until its setter is called.
 */
package com.zalletia.saas.db.bean;

/**
 * A phone book contact.
 */
public class Contact {
    private String name;
    private String mobile;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
