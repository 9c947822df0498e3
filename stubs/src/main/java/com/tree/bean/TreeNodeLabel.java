// Stand-in for the tree list library's com.tree.bean.TreeNodeLabel: marks in a bean the node's label (a String field),
// read by TreeListViewAdapter.
package com.tree.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TreeNodeLabel {
}
