/*
 * Write-only body for a calendar edit: every field has a setter and none has a getter, so values
 * leave the object only when its fields are read directly, as a field-based JSON writer or Java
 * serialization does. Times, repeat bounds and user lists travel as strings, and flags and codes
 * as primitives.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST calendar/edit.
 */
public class EditcalendarRequest implements Serializable {
    /**
     * Primitive flags and ints can't be absent: if never set, allday and repeat go out as false
     * and each int code goes out as 0.
     */
    private boolean allday;
    /**
     * Begin and end are plain strings; nothing here checks their format or that begin comes before
     * end.
     */
    private String begin;
    private String end;
    private int id;
    private String instruction;
    private String remark;
    private boolean repeat;
    private String repeatbegin;
    private int repeatdate;
    private String repeatend;
    private String repeatendcontent;
    private int repeatendtype;
    private int repeatrate;
    private String repeatremark;
    private int repeattime;
    private int repeattype;
    private String title;
    /**
     * A single user id as an int, set independently of userids.
     */
    private int userid;
    /**
     * Several users packed into one String; the caller picks the separator, not this class.
     */
    private String userids;

    public void setAllday(boolean allday) {
        this.allday = allday;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setRepeatbegin(String repeatbegin) {
        this.repeatbegin = repeatbegin;
    }

    public void setRepeatdate(int repeatdate) {
        this.repeatdate = repeatdate;
    }

    public void setRepeatend(String repeatend) {
        this.repeatend = repeatend;
    }

    public void setRepeatendcontent(String repeatendcontent) {
        this.repeatendcontent = repeatendcontent;
    }

    public void setRepeatendtype(int repeatendtype) {
        this.repeatendtype = repeatendtype;
    }

    public void setRepeatrate(int repeatrate) {
        this.repeatrate = repeatrate;
    }

    public void setRepeatremark(String repeatremark) {
        this.repeatremark = repeatremark;
    }

    public void setRepeattime(int repeattime) {
        this.repeattime = repeattime;
    }

    public void setRepeattype(int repeattype) {
        this.repeattype = repeattype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUserids(String userids) {
        this.userids = userids;
    }
}
