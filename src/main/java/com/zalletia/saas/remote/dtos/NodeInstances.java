/*
 * Serializable wrapper around a list of TaskInstances; it declares no serialVersionUID, so the JVM
 * works one out from the class structure.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class NodeInstances implements Serializable{
    private List<TaskInstances> taskInstances;

    public List<TaskInstances> getTaskInstances() {
        return taskInstances;
    }

    public void setTaskInstances(List<TaskInstances> taskInstances) {
        this.taskInstances = taskInstances;
    }
}
