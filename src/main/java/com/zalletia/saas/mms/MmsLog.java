/*
 * Keeps one user's sent MMS history as six parallel lists, where the same index in every list
 * describes the same message. Each getter hands back the live list rather than a copy, so callers
 * append to all six in step; adding to only some of them shifts the pairing for every later
 * message.
 */
package com.zalletia.saas.mms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一个用户发过的彩信记录；几个列表按下标一一对应，一条彩信一项
 */
public class MmsLog {

    /**
     * 收件人姓名，用 "、" 连接
     */
    private List<String> users = new ArrayList<String>();
    /**
     * 收件人头像地址，用 "、" 连接
     */
    private List<String> imageurls = new ArrayList<String>();
    /**
     * Title of each message, kept at the same index as its recipients, content, image and time.
     */
    private List<String> titles = new ArrayList<String>();
    private List<String> contents = new ArrayList<String>();
    /**
     * 彩信图片的本地路径，没有图片时为 ""
     */
    private List<String> images = new ArrayList<String>();
    /**
     * 发送时间
     */
    private List<Date> times = new ArrayList<Date>();

    public List<String> getUsers() {
        return users;
    }

    public List<String> getImageurls() {
        return imageurls;
    }

    public List<String> getTitles() {
        return titles;
    }

    public List<String> getContents() {
        return contents;
    }

    public List<String> getImages() {
        return images;
    }

    public List<Date> getTimes() {
        return times;
    }
}
