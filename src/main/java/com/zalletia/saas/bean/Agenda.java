/*
 * A serialisable data holder for one agenda item: its names and text, its time range, its repeat
 * settings, its creator, and two lists of related people. Every member is a plain getter or setter
 * with no validation, so the class does not keep fields consistent with each other. Unset fields
 * keep Java defaults: 0 for ints, false for booleans, and null for strings and lists.
 */
package com.zalletia.saas.bean;

import com.zalletia.saas.remote.dtos.Property;
import com.zalletia.saas.remote.dtos.Reservation;

import java.io.Serializable;
import java.util.List;

public class Agenda implements Serializable {
    /**
     * Stays 0 until set, so a freshly built Agenda cannot be told apart from one whose id really
     * is 0.
     */
    private int id;
    private String name;    //议程名
    private String instruction;   // 议程内容
    private String remark;
    private String title;//标题
    private int repeatrate;
    private int repeattime;
    /**
     * begin and end are kept as raw strings. This class parses no date format and does not check
     * that begin comes before end.
     */
    private String begin;
    private String end;
    private int type;//议程类型
    private int userid;//用户id
    private int repeatdate;//重复周期为月时的日期
    /**
     * An unset object holds 0 here, which is neither of the two documented values.
     */
    private int status;//1已读2未读
    /**
     * Only the value 1 is documented. Other values pass through setAgendastatus unchecked.
     */
    private int agendastatus;//：1正在进行
    private boolean allday;
    private boolean edit;
    private String creater;
    private String createname;
    private String modified;
    private int repeattype;//议程重复类型
    private int repeatendtype;//重复时间的结束类型1为时间2为次数
    /**
     * repeat is a separate flag from repeattype, repeatrate and repeattime. Nothing here keeps
     * them in step, so repeat can be false while repeattype is non-zero.
     */
    private boolean repeat;
    private String repeatbegin;
    private String repeatend;
    private String repeatremark;
    private String viewurl;
    private String repeatendcontent;
    /**
     * If this list is non-null when the object is serialised, its Property elements must
     * themselves be serialisable, or writing fails with NotSerializableException.
     */
    private List<Property> properties;//议程对应的参会人员以及状态
    /**
     * Holds Reservation elements, a different type from properties, and the same serialisability
     * rule applies to them.
     */
    private  List<Reservation> users;
    /**
     * title is a separate field from name, and each getter returns only its own field.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRepeattype() {
        return repeattype;
    }

    public void setRepeattype(int repeattype) {
        this.repeattype = repeattype;
    }

    public int getRepeatrate() {
        return repeatrate;
    }

    public void setRepeatrate(int repeatrate) {
        this.repeatrate = repeatrate;
    }

    public String getRepeatbegin() {
        return repeatbegin;
    }

    public void setRepeatbegin(String repeatbegin) {
        this.repeatbegin = repeatbegin;
    }

    public String getRepeatend() {
        return repeatend;
    }

    public void setRepeatend(String repeatend) {
        this.repeatend = repeatend;
    }

    public int getRepeattime() {
        return repeattime;
    }

    public void setRepeattime(int repeattime) {
        this.repeattime = repeattime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getViewurl() {
        return viewurl;
    }

    public void setViewurl(String viewurl) {
        this.viewurl = viewurl;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getRepeatremark() {
        return repeatremark;
    }

    public void setRepeatremark(String repeatremark) {
        this.repeatremark = repeatremark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRepeatdate() {
        return repeatdate;
    }

    public void setRepeatdate(int repeatdate) {
        this.repeatdate = repeatdate;
    }

    /**
     * Returns the stored list reference itself, so changes made by the caller show up in this
     * Agenda.
     */
    public List<Reservation> getUsers() {
        return users;
    }

    public void setUsers(List<Reservation> users) {
        this.users = users;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreatename() {
        return createname;
    }

    public void setCreatename(String createname) {
        this.createname = createname;
    }

    public boolean isAllday() {
        return allday;
    }

    public void setAllday(boolean allday) {
        this.allday = allday;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list change
     * this Agenda too.
     */
    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAgendastatus() {
        return agendastatus;
    }

    public void setAgendastatus(int agendastatus) {
        this.agendastatus = agendastatus;
    }

    public int getRepeatendtype() {
        return repeatendtype;
    }

    public void setRepeatendtype(int repeatendtype) {
        this.repeatendtype = repeatendtype;
    }

    public String getRepeatendcontent() {
        return repeatendcontent;
    }

    /**
     * Stored as a raw string alongside repeatendtype. This class never checks it against that
     * type.
     */
    public void setRepeatendcontent(String repeatendcontent) {
        this.repeatendcontent = repeatendcontent;
    }
}
