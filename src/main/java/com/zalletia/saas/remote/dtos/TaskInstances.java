/*
 * One task entry of a node instance, holding a node name and a state as plain strings, both
 * read-only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of NodeInstances.taskInstances.
 */
public class TaskInstances implements Serializable {
    private String nodeName;
    private String state;

    public String getNodeName() {
        return nodeName;
    }

    public String getState() {
        return state;
    }
}
