/*
 * A serializable bean of an app's store data: ids, text, image fields, package and version,
 * pricing, developer and two visibility flags, each with a getter and a setter and no logic beyond
 * them. Because it is Serializable, one item can be passed whole in an Intent or Bundle.
 */
package com.zalletia.saas.bean;

import java.io.Serializable;

/**
 * An app as the store screens show it.
 */
public class AppStoreItem implements Serializable {
    /**
     * Numeric fields default to 0 and the rest to null or false until a setter runs.
     */
    private int id;
    private String code;
    private String title;
    private String img;
    private String desc;
    /**
     * The array is stored and returned as the same reference, so changes made through getImages
     * change this item.
     */
    private String[] images;
    private String download;
    private String packagename;
    private String version;
    /**
     * target and tid are plain ints; the class gives no meaning or range to their values.
     */
    private int target;
    private String url;
    private int tid;
    private String tname;
    private String capacity;
    /**
     * capacity and fees are kept as text exactly as set; nothing here parses them as numbers.
     */
    private String fees;
    private String developer;
    /**
     * updated is text too, with no date parsing or format check here.
     */
    private String updated;
    /**
     * Both flags start false; their getters follow the bean pattern of is plus the capitalised
     * field name, giving isIsshowconment and isIsshowonstore.
     */
    private boolean isshowconment;
    private boolean isshowonstore;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public boolean isIsshowconment() {
        return isshowconment;
    }

    public void setIsshowconment(boolean isshowconment) {
        this.isshowconment = isshowconment;
    }

    public boolean isIsshowonstore() {
        return isshowonstore;
    }

    public void setIsshowonstore(boolean isshowonstore) {
        this.isshowonstore = isshowonstore;
    }
}
