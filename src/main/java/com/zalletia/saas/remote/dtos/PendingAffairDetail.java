/*
 * Describes one pending item as a set of string fields (ids, dates, names, flags and tags) plus a
 * nested list of NodeInstances, each of which in turn holds a list of TaskInstances. Every value,
 * including the start date and the flags, is kept as a string, so callers parse or compare them as
 * text.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without a serialVersionUID, so the JVM works one out from the class
 * shape, and any field change alters it.
 */
public class PendingAffairDetail implements Serializable{

    private String id;// 待办主键id
    /**
     * The start date is a String, not a Date, so no format is checked when it is set.
     */
    private String nodeStartDate;//待办起草时间
    private String processInstanceName;// 首页name
    private String piCreatorName;//首页部门
    private String startRemark;
    private String nodeInstanceName;
    /**
     * The flags are strings, so compare them with equals, not ==; a null flag matches neither
     * documented value.
     */
    private String refuseFlag;// 退回标记（0：未退回；1：已退回）
    private String taskType;
    private String sysTag;
    private String haltFlag;// 暂停标记（0：未暂停；1：已暂停）
    private String processName;// 标题
    /**
     * Each NodeInstances element carries its own TaskInstances list, which gives two levels of
     * nesting; the outer list is null until set.
     */
    private List<NodeInstances> nodeInstances;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getHaltFlag() {
        return haltFlag;
    }

    public void setHaltFlag(String haltFlag) {
        this.haltFlag = haltFlag;
    }

    public String getSysTag() {
        return sysTag;
    }

    public void setSysTag(String sysTag) {
        this.sysTag = sysTag;
    }

    public String getNodeInstanceName() {
        return nodeInstanceName;
    }

    public void setNodeInstanceName(String nodeInstanceName) {
        this.nodeInstanceName = nodeInstanceName;
    }

    public String getRefuseFlag() {
        return refuseFlag;
    }

    public void setRefuseFlag(String refuseFlag) {
        this.refuseFlag = refuseFlag;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getStartRemark() {
        return startRemark;
    }

    public void setStartRemark(String startRemark) {
        this.startRemark = startRemark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeStartDate() {
        return nodeStartDate;
    }

    public void setNodeStartDate(String nodeStartDate) {
        this.nodeStartDate = nodeStartDate;
    }

    public String getProcessInstanceName() {
        return processInstanceName;
    }

    public void setProcessInstanceName(String processInstanceName) {
        this.processInstanceName = processInstanceName;
    }

    public String getPiCreatorName() {
        return piCreatorName;
    }

    public void setPiCreatorName(String piCreatorName) {
        this.piCreatorName = piCreatorName;
    }

    public List<NodeInstances> getNodeInstances() {
        return nodeInstances;
    }

    public void setNodeInstances(List<NodeInstances> nodeInstances) {
        this.nodeInstances = nodeInstances;
    }
}
