// Stand-in for the tree list library's com.tree.bean.TreeNodePid: marks in a bean the parent node's id (an int field; 0 or an unknown id makes a root),
// read by TreeListViewAdapter.
package com.tree.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TreeNodePid {
}
