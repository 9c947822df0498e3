// Stand-in for the tree list library's com.tree.bean.TreeListViewAdapter: builds a tree from beans
// whose fields carry @TreeNodeId, @TreeNodePid and @TreeNodeLabel, shows the rows whose ancestors
// are all open (levels below defaultExpandLevel start open), opens and closes a row on
// expandOrCollapse (with isHide, closing a row closes everything under it), and reports a row
// click to the OnTreeNodeClickListener.
package com.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);

        void onCheckBoxClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    private final List<Node> roots = new ArrayList<>();
    private final List<Node> visible = new ArrayList<>();
    private final boolean isHide;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.isHide = isHide;
        Map<Integer, Node> byId = new LinkedHashMap<>();
        for (T t : datas) {
            Integer id = null, pId = null;
            String label = null;
            for (Field f : t.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.isAnnotationPresent(TreeNodeId.class)) {
                    id = f.getInt(t);
                } else if (f.isAnnotationPresent(TreeNodePid.class)) {
                    pId = f.getInt(t);
                } else if (f.isAnnotationPresent(TreeNodeLabel.class)) {
                    label = (String) f.get(t);
                }
            }
            if (id == null || pId == null) {
                throw new IllegalArgumentException(t.getClass() + " lacks @TreeNodeId or @TreeNodePid");
            }
            byId.put(id, new Node(id, pId, label));
        }
        for (Node n : byId.values()) {
            n.parent = byId.get(n.pId);
            if (n.parent == null) {
                roots.add(n);
            } else {
                n.parent.children.add(n);
            }
        }
        for (Node n : byId.values()) {
            n.expand = n.getLevel() < defaultExpandLevel;
        }
        refresh();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(visible.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        onTreeNodeClickListener = listener;
    }

    public void expandOrCollapse(int position) {
        Node n = visible.get(position);
        if (n.children.isEmpty()) {
            return;
        }
        n.expand = !n.expand;
        if (!n.expand && isHide) {
            collapse(n);
        }
        refresh();
        notifyDataSetChanged();
    }

    private void collapse(Node n) {
        n.expand = false;
        for (Node c : n.children) {
            collapse(c);
        }
    }

    private void refresh() {
        visible.clear();
        for (Node r : roots) {
            addVisible(r);
        }
    }

    private void addVisible(Node n) {
        visible.add(n);
        if (n.expand) {
            for (Node c : n.children) {
                addVisible(c);
            }
        }
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(visible.get(position), position, convertView, parent);
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
