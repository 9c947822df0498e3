/*
 * Backs a list of members with one row per MemberModel, each showing an avatar, a name cut at 15
 * characters, a position and a checkbox-style toggle. Selection lives in isSelected, which is
 * keyed by row index and seeded false for every row at construction. The count field is shared by
 * the click handlers of all rows. Tapping the checkbox flips that row's entry, restyles the
 * checkbox and adjusts count. Unless the source is "ucactivity", tapping the whole row does the
 * same, and only this row handler writes count into the member_count label.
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
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.MD5Util;

import java.util.HashMap;
import java.util.List;

public class MemberAdapter extends BaseAdapter {

    private Context context;
    private List<MemberModel> list = null;
    private LayoutInflater inflater = null;
    /**
     * Running tally of click toggles: it starts at 0 whatever isSelected holds, rises by one on
     * each toggle to selected and falls by one on each toggle to unselected.
     */
    int count = 0;

    /**
     * Maps row index to its selected flag; getView unboxes the value for its position, so every
     * shown position needs an entry or the unboxing throws NullPointerException.
     */
    private HashMap<Integer, Boolean> isSelected;

    private TextView member_count;

    /**
     * Source tag from the constructor; the value "ucactivity" hides the checkbox and leaves the
     * row without its own click handler.
     */
    String s;

    public MemberAdapter(List<MemberModel> list, Context context, TextView member_count, String source) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        this.member_count = member_count;
        this.s = source;
        initDate();
    }

    // 初始化isSelected的数据
    private void initDate() {
        // Seeds one false entry for each row present now; rows added to the list later get no
        // entry.
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * 根据首字母的ASCII值获取其第一次出现的位置
     */
    public int getPositionForSection(int section) {
        for(int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Uppercases before comparing, so section 66 ('B') matches the first entry whose sort
            // letters start with 'b' or 'B'; an empty sort string throws here.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if(firstChar == section){
                return i;
            }
        }
        // No entry starts with that letter.
        return -1;
    }

    @Override
    public int getCount() {
        return this.list.size();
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

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.list_item_memberauth, null);
        ImageView ivImg = (ImageView) view.findViewById(R.id.list_item_memberauth_img);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.list_item_memberauth_cb);
        TextView tvName = (TextView) view.findViewById(R.id.list_item_memberauth_name);
        TextView tvPosition = (TextView) view.findViewById(R.id.list_item_memberauth_position);

        if (s.equals("ucactivity")){
            cb.setVisibility(View.GONE);
        }

        //头像
        String userImgUrl = list.get(position).getImg();
        if(!TextUtils.isEmpty(userImgUrl)){
            AsynImageLoader loader = new AsynImageLoader();
            // The MD5 of the URL names the cached file under the AddressHeadImgs directory, so the
            // same URL always maps to the same local path; the loading icon shows in the meantime.
            String fileName = MD5Util.MD5(userImgUrl);
            String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/"+ fileName;
            loader.showImageAsyn2(context, ivImg, localpath, userImgUrl, R.drawable.icon_loading);
        }

        HashMap<Integer, Boolean> map = getIsSelected();
        // 根据isSelected来设置checkbox的选中状况
        if (map.get(position)) {
            cb.setBackgroundResource(R.drawable.icon_chebox_checked);
        } else {
            cb.setBackgroundResource(R.drawable.no_checked);
        }
        // Names of 15 or more characters keep their first 15 and get "..." appended: a
        // 20-character name shows 15 plus "...", and one of exactly 15 also gains the dots.
        if (list.get(position).getName().length()>=15){
            tvName.setText(list.get(position).getName().substring(0,15)+"...");
        }else {
            tvName.setText(list.get(position).getName());
        }
        tvPosition.setText(list.get(position).getPosition());

        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<Integer, Boolean> map = getIsSelected();
                boolean isVal;
                // Flips the stored flag; because of the unboxed compare, a missing entry throws
                // instead of counting as false.
                if (map.get(position) != true) {
                    isVal = true;
                } else {
                    isVal = false;
                }
                map.put(position, isVal);

                if (!map.get(position)) {
                    count--;
                    // Deselecting one row means not all rows are selected, so a label showing the
                    // deselect-all text is reset to select-all; this handler leaves the count text
                    // unchanged.
                    if (member_count != null && member_count.getText().equals("取消全选")) {
                        member_count.setText("全选");
                    }
                    cb.setBackgroundResource(R.drawable.no_checked);
                } else {
                    count++;
                    cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                }
            }
        });

        if (!s.equals("ucactivity")){
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.i("test", "............" + position);
                    //存储checkBox的状态
                    HashMap<Integer, Boolean> map = getIsSelected();
                    boolean isVal;
                    //如果该chekBox是未选中的状态。也就是没有对其进行选择过滤的话
                    if (map.get(position) != true) {
                        isVal = true;
                    } else {
                        //如果选择过了，那么就让他改为false
                        isVal = false;
                    }

                    map.put(position, isVal);

                    if (!map.get(position)) {
                        count--;
                        cb.setBackgroundResource(R.drawable.no_checked);
                    } else {
                        count++;
                        cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                    }

                    if (member_count != null) {
                        // Shows the running count over the list size, e.g. count 2 with ten rows
                        // gives the prefix followed by 2/10.
                        member_count.setText("剩余授权人数：" + count + "/" + list.size());
                    }
                }
            });
        }

        return view;
    }

}
