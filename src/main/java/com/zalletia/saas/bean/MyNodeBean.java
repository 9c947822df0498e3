package com.zalletia.saas.bean;

import com.tree.bean.TreeNodeId;
import com.tree.bean.TreeNodeLabel;
import com.tree.bean.TreeNodePid;

/**
 * A department in the department tree; the tree adapter reads the annotated fields.
 */
public class MyNodeBean {
    /**
     * The tree adapter finds id, parent and label through these annotations, not through getters.
     * The class has none.
     */
    @TreeNodeId
    private int id;
    /**
     * The parent department id; 0 at the top.
     */
    @TreeNodePid
    private int pid;
    @TreeNodeLabel
    private String name;

    /**
     * A top-level department is given pid 0.
     */
    public MyNodeBean(int id, int pid, String name) {
        this.id = id;
        this.pid = pid;
        this.name = name;
    }
}
