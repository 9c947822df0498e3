/*
 * Shows members with avatar, name, position and a tick per list position, and keeps the selected
 * count in member_count. The mode string s decides the interaction: "ucactivity" hides the check
 * box and adds no row click listener. In any other mode, both a row click and a box click toggle
 * the tick. Each toggle flips the map entry, moves count by one and rewrites the label as count
 * out of list size.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.MD5Util;

import java.util.HashMap;
import java.util.List;

/**
 * 员工列表（成员选择，下属员工选择等）
 */
public class UserAdapter extends BaseAdapter {

    private Context context;

    private List<MemberModel> list;

    private LayoutInflater inflater = null;

    private TextView member_count;

    /**
     * Keys are list positions; getView unboxes the entry for each row, so initDate must fill every
     * index.
     */
    private HashMap<Integer, Boolean> isSelected;// 用来控制CheckBox的选中状况
    /**
     * Per instance and starting at 0; it changes only through the two click handlers.
     */
    int count = 0; // 选中的人数
    /**
     * Mode string compared with "ucactivity" in getView; it must be non-null because equals is
     * called on it.
     */
    String s;

    public UserAdapter(List<MemberModel> list, Context context, TextView member_count, String s) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        this.member_count = member_count;
        this.s = s;
        // 初始化数据
        initDate();
    }

    // 初始化isSelected的数据
    private void initDate() {
        // Puts false for each index from 0 to size-1 before any row is drawn.
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan on upper-cased first characters; returns the first matching index, or -1
        // when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<MemberModel> getList() {
        return list;
    }

    /**
     * Returns the live map, so ticks set from outside show when rows are next drawn.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row every time instead of reusing convertView.
        View view = inflater.inflate(R.layout.list_item_user, null);
        ImageView ivImg = (ImageView) view
                .findViewById(R.id.list_item_memberauth_img);
        final CheckBox cb = (CheckBox) view
                .findViewById(R.id.list_item_memberauth_cb);
        TextView tvName = (TextView) view
                .findViewById(R.id.list_item_memberauth_name);
        TextView tvPosition = (TextView) view
                .findViewById(R.id.list_item_memberauth_position);
        // In "ucactivity" mode the box is hidden, and the row listener further down is not
        // attached either.
        if (s.equals("ucactivity")) {
            cb.setVisibility(View.GONE);
        }

        String userImgUrl = list.get(position).getImg();
        Log.i("test", "userImgUrl================" + userImgUrl);
        // Uses the same MD5-named cache file under AddressHeadImgs as the contact list; an empty
        // URL leaves the layout's image.
        if (!TextUtils.isEmpty(userImgUrl)) {
            AsynImageLoader2 loader = new AsynImageLoader2();
            String fileName = MD5Util.MD5(userImgUrl);
            String localpath = SaaSApplication.getInstance()
                    .getMyFilesDir("AddressHeadImgs").getPath()
                    + "/" + fileName;
            loader.showImageAsyn2(context, ivImg, localpath, userImgUrl, R.drawable.icon_loading);
        }

        HashMap<Integer, Boolean> map = getIsSelected();
        if (map.get(position)) {
            cb.setBackgroundResource(R.drawable.icon_chebox_checked);
        } else {
            cb.setBackgroundResource(R.drawable.no_checked);
        }
        // With >= 15, a name of exactly 15 characters keeps all of them and gains "..."; a
        // 20-character name shows its first 15 plus "...".
        if (list.get(position).getName().length() >= 15) {
            tvName.setText(list.get(position).getName().substring(0, 15) + "...");
        } else {
            tvName.setText(list.get(position).getName());
        }

        tvPosition.setText(list.get(position).getPosition());

        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = position;
                HashMap<Integer, Boolean> map = getIsSelected();
                // Flips the tick first; the following branch reads the new value to decide the
                // direction of count.
                if (!map.get(pos)) {
                    map.put(pos, true);
                } else {
                    map.put(pos, false);
                }
                if (!map.get(pos)) {
                    count--;
                    // 取消全选
                    if (member_count != null
                            && member_count.getText().equals("取消全选")) {
                        member_count.setText("全选");
                    }
                    cb.setBackgroundResource(R.drawable.no_checked);
                } else {
                    count++;
                    cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                }
                if (member_count != null) {
                    // Example: 2 ticked out of 10 members shows "剩余授权人数：2/10".
                    member_count.setText("剩余授权人数：" + count + "/" + list.size());
                }
            }

        });

        // Row clicks toggle only outside "ucactivity" mode; unlike the box click, this handler
        // never resets the select-all text.
        if (!s.equals("ucactivity")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = position;
                    Log.i("test", "............" + pos);
                    HashMap<Integer, Boolean> map = getIsSelected();
                    if (!map.get(pos)) {
                        map.put(pos, true);
                    } else {
                        map.put(pos, false);
                    }
                    // Same toggle and count update as the box click, so either control can tick or
                    // untick the row.
                    if (!map.get(pos)) {
                        count--;
                        cb.setBackgroundResource(R.drawable.no_checked);
                    } else {
                        count++;
                        cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                    }
                    if (member_count != null) {
                        // This label is updated by both the row click and the checkbox click.
                        member_count.setText("剩余授权人数：" + count + "/" + list.size());
                    }
                }

            });
        }

        return view;
    }
}
