/*
 * Binds each tree Node to a row for the inherited tree list adapter, reusing rows through a
 * ViewHolder stored as the view's tag. A node's level decides the parent marker, indentation and
 * background, while an icon value of -1 marks a node with no arrow. The checkbox look follows
 * selectedPosition, which the caller sets and which is compared against node ids. Tapping the
 * child area calls the inherited expandOrCollapse for the row's position.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.tree.bean.Node;
import com.tree.bean.TreeListViewAdapter;

import java.util.List;

public class MyTreeListViewAdapter<T> extends TreeListViewAdapter<T>
{
    public MyTreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide) throws IllegalArgumentException,
            IllegalAccessException
    {
        super(mTree, context, datas, defaultExpandLevel, isHide);
    }

    /**
     * Holds a node id, not a list index, since getConvertView compares it with node.getId(); -1
     * matches no node unless some node has id -1.
     */
    private int selectedPosition = -1;// 选中的位置

    /**
     * 选中 CheckBox
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    @Override
    public View getConvertView(Node node, final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // Only a fresh row does the view lookups; a recycled row takes its holder from the tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_tree, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.id_treeNode_check);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item_tree);
            viewHolder.shangji = (ImageView) convertView.findViewById(R.id.shangji);
            viewHolder.ll_list = (LinearLayout) convertView.findViewById(R.id.ll_list);
            viewHolder.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
            viewHolder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (node.getLevel() == 0)
        {
            viewHolder.shangji.setVisibility(View.GONE);
        } else
        {
            viewHolder.shangji.setVisibility(View.VISIBLE);
        }

        //根据有无箭头，更改icon和tv_child的显示
        if (node.getIcon() == -1)
        {
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.tv_child.setVisibility(View.GONE);
        } else
        {
            viewHolder.icon.setVisibility(View.VISIBLE);
            if (node.getLevel() > 0)
            {
                viewHolder.tv_child.setVisibility(View.VISIBLE);
								// Below the root, the arrow drawable follows the node's expanded
								// state; a root node shows its own icon resource instead.
								if(node.isExpand()) {
										viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.zhangkai));
								}else if(!node.isExpand()){
										viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shouqi));
								}

            } else
            {
                viewHolder.icon.setImageResource(node.getIcon());
                viewHolder.tv_child.setVisibility(View.GONE);
            }
        }

        //根据level设置缩进和背景颜色
        if (node.getLevel() > 0){
            // Level 1 gets no indent, level 2 gets 30 px and level 3 gets 60 px; roots get 8 dp,
            // e.g. 16 px at density 2.
            viewHolder.ll_list.setPadding((node.getLevel()-1)*30,0,0,0);
        } else {
            viewHolder.ll_list.setPadding(Math.round(8 * mContext.getResources().getDisplayMetrics().density),0,0,0);
        }
        // Levels 2 and deeper get a tinted background; both branches set a colour, so a recycled
        // row does not keep the previous one.
        if (node.getLevel() > 1){
            convertView.setBackgroundColor(Color.parseColor("#f2f8fa"));
        }else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        setCheckBoxBg(viewHolder.checkBox, node.isChecked());
        viewHolder.label.setText(node.getName());
        // This overrides the background setCheckBoxBg just set, so the shown state follows
        // selectedPosition, not node.isChecked().
        if (selectedPosition == node.getId())
        {
            viewHolder.checkBox.setBackgroundResource(R.drawable.icon_chebox_checked);
        } else
        {
            viewHolder.checkBox.setBackgroundResource(R.drawable.icon_chebox);
        }
        // Set on every bind so that a recycled row's listener uses its current position.
        viewHolder.ll_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(position);
            }
        });

        return convertView;
    }

    private void setCheckBoxBg(CheckBox cb, boolean isChecked)
    {
        if (isChecked)
        {
            cb.setBackgroundResource(R.drawable.icon_chebox_checked);
        }
        else
        {
            cb.setBackgroundResource(R.drawable.icon_chebox);
        }
    }

    private final class ViewHolder
    {
        ImageView icon;
        TextView label;
        CheckBox checkBox;
        RelativeLayout layout;
        ImageView shangji;
        LinearLayout ll_list;
        TextView tv_child;
        LinearLayout ll_child;
    }

}
