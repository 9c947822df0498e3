/*
 * Holds one user's sent-SMS history as four parallel lists, where index i in every list describes
 * the same message. The getters hand out the live lists, so callers must append to all four
 * together to keep their lengths equal.
 */
package com.zalletia.saas.sms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一个用户发过的短信记录；几个列表按下标一一对应，一条短信一项
 */
public class SmsLog {

    /**
     * 短信内容
     */
    private List<String> contents = new ArrayList<String>();
    /**
     * 收件人姓名，用 "、" 连接
     */
    private List<String> titles = new ArrayList<String>();
    /**
     * 发送时间
     */
    private List<Date> times = new ArrayList<Date>();
    /**
     * 收件人头像地址，用 "、" 连接
     */
    private List<String> imageurls = new ArrayList<String>();

    /**
     * Returns the list itself rather than a copy; appending to only one list breaks the index
     * pairing with the others.
     */
    public List<String> getContents() {
        return contents;
    }

    public List<String> getTitles() {
        return titles;
    }

    public List<Date> getTimes() {
        return times;
    }

    public List<String> getImageurls() {
        return imageurls;
    }
}
