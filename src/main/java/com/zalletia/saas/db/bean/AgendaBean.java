/*
 * Maps one row of the ORMLite table "agendas" onto a plain object: each annotated field becomes a
 * column of the same name, and ORMLite reads and fills the fields directly, while the getters and
 * setters serve application code. The id column is the primary key and is not generated, so
 * callers assign it before saving, and userid carries an index for per-user lookups. Times such as
 * begin, end, repeatbegin, repeatend and modified are kept as strings, so any parsing or
 * comparison happens outside this class. The class implements Serializable so instances can pass
 * through Java serialization.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @file AgendaBean.java
 * @Description 日程bean
 */
@DatabaseTable(tableName = "agendas")
public class AgendaBean implements Serializable {
    /**
     * A string field that no caller sets stays null and is saved as a NULL column, whereas the int
     * and boolean fields below default to 0 and false.
     */
    @DatabaseField
    private String title;
    @DatabaseField
    private String end;
    @DatabaseField
    private String instruction;
    @DatabaseField
    private String remark;
    @DatabaseField
    private int repeattype;
    @DatabaseField
    private int repeatrate;
    @DatabaseField
    private String repeatbegin;
    @DatabaseField
    private String repeatend;
    @DatabaseField
    private int type;
    /**
     * index = true makes ORMLite create an index on userid when it creates the table, which speeds
     * up queries that filter by user.
     */
    @DatabaseField(index = true)
    private int userid;
    @DatabaseField
    private String name;
    @DatabaseField
    private int repeatdate;
    @DatabaseField
    private String creater;
    @DatabaseField
    private String createname;
    @DatabaseField
    private boolean allday;
    @DatabaseField
    private boolean edit;
    @DatabaseField
    private boolean repeat;
    @DatabaseField
    private String properties;
    /**
     * Kept as a single string column, and the class does no splitting or validation of its
     * content.
     */
    @DatabaseField
    private String users;
    /**
     * Primary key supplied by the caller rather than the database; saving two beans with the same
     * id through create clashes on the key, while createOrUpdate overwrites the earlier row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String viewurl;
    @DatabaseField
    private String modified;
    @DatabaseField
    private int repeattime;
    /**
     * Stored as text, so SQL ordering on this column is by string, which matches time order only
     * if every value uses the same fixed-width format.
     */
    @DatabaseField
    private String begin;
    @DatabaseField
    private String repeatremark;
    /**
     * begin2 is a separate column from begin, and nothing in this class copies or derives one from
     * the other.
     */
    @DatabaseField
    private String begin2;
    @DatabaseField
    private int repeatendtype;
    @DatabaseField
    private String repeatendcontent;
    /**
     * status and agendastatus are independent columns, so setting one leaves the other unchanged.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private int agendastatus;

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

    /**
     * Returns the caller-assigned key; a bean whose id was never set reports 0.
     */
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

    /**
     * Boolean columns use the is prefix for their getters; ORMLite reads the field itself, so
     * renaming an accessor does not change the column.
     */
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getBegin2() {
        return begin2;
    }

    public void setBegin2(String begin2) {
        this.begin2 = begin2;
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

    public void setRepeatendcontent(String repeatendcontent) {
        this.repeatendcontent = repeatendcontent;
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
}
