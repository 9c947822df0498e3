/*
 * Record of one content material read through getters; local is the single field that also has a
 * setter, so callers can store their own value there after reading.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of Content.materials.
 */
public class Material implements Serializable {
    /**
     * Times are kept as raw strings, with no parsing here.
     */
    private String createdtime;
    private String image;
    /**
     * The only mutable field; the rest keep whatever was read in.
     */
    private String local;
    private int materialid;
    private String modifiedtime;
    private String title;
    private String value;
    private String summary;

    public String getCreatedtime() {
        return createdtime;
    }

    public String getImage() {
        return image;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getMaterialid() {
        return materialid;
    }

    public String getModifiedtime() {
        return modifiedtime;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getSummary() {
        return summary;
    }
}
