// Stand-in for the tree list library's com.tree.bean.Node: one row of the tree, with its place
// (level), open state and the icon for that state.
package com.tree.bean;

import java.util.ArrayList;
import java.util.List;

public class Node {
    final int id;
    final int pId;
    final String name;
    Node parent;
    final List<Node> children = new ArrayList<>();
    boolean expand;
    boolean checked;

    Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return expand;
    }

    public boolean isChecked() {
        return checked;
    }

    /** -1 for a leaf; otherwise the arrow for the open or closed state. */
    public int getIcon() {
        if (children.isEmpty()) {
            return -1;
        }
        return expand ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
    }
}
