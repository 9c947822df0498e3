/*
 * Shows the members of one group who belong to the current user's enterprise, sorted by the first
 * letter of their name's pinyin, and lets the user tick members and open an email app addressed to
 * them. initData joins the group's id list with the enterprise's users, sorts the result and
 * builds an adapter. The shared isSelected map, keyed by position in the sorted list, holds each
 * row's tick and is read and written by the row views, the select-all label and the send button.
 * onCreate must read the group id before initData runs, and the screen opens with every member who
 * has an email ticked.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.view.CharacterParser;
import com.zalletia.saas.view.PinyinComparator;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendEamilUsers extends BaseActivity {

    private ListView list_member;
    private TextView tv_all;
    private TextView head_title_right;
    private ArrayList<SortModel> sortModelList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private UserGroupDbBean groupDbBean;
    private int groupid;
    private SimpleAdapter simpleAdapter;
    /**
     * Tick state per row, keyed by index into sortModelList; initData puts false for every index,
     * so a lookup for any shown row never unboxes null.
     */
    private HashMap<Integer, Boolean> isSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_senduser);
        // Runs first so list_member exists when initData attaches the adapter.
        initView();
        // Read before initData because getGroupData queries by this id; -1 when the extra is
        // absent.
        groupid = getIntent().getIntExtra("groupid", -1);
        characterParser = CharacterParser.getInstance();
        initData();
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as the toggle state. Selecting ticks only members with a
                // non-empty email, so rows without an address stay unticked; clearing resets every
                // ticked row.
                if (tv_all.getText().equals("全选")) {
                    tv_all.setText("取消全选");
                    //全选
                    for (int i = 0; i < sortModelList.size(); i++) {
                        if (!TextUtils.isEmpty(sortModelList.get(i).getEmail())) {
                            isSelected.put(i, true);
                        }
                    }
                } else {
                    tv_all.setText("全选");
                    for (int i = 0; i < sortModelList.size(); i++) {
                        if (isSelected.get(i)) {
                            isSelected.put(i, false);
                        }
                    }
                }
                // Row views read isSelected in getView, so the list is redrawn to show the new
                // ticks.
                simpleAdapter.notifyDataSetChanged();
            }
        });
        head_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer email = new StringBuffer();
                for (int i = 0; i < sortModelList.size(); i++) {
                    if (isSelected.get(i)) {
                        email = email.append(sortModelList.get(i).getEmail() + ",");
                    }
                }
                // Every path that ticks a row first checks for an email, so an empty buffer means
                // nothing was chosen and a toast is shown instead of the mail intent.
                if (!TextUtils.isEmpty(email)) {
                    Log.i("test", "email=====================" + email);
                    // ACTION_SENDTO with a mailto URI is answered only by apps that handle mailto,
                    // with the joined addresses as recipients.
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + email.toString()));
                    Intent chooserIntent = Intent.createChooser(data, Intent.ACTION_SENDTO);
                    startActivity(chooserIntent);
                } else {
                    Toast.makeText(SendEamilUsers.this, "未选择用户", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The screen opens with every member who has an email ticked and the label in its
        // clear-all state, replacing the all-false map built by initData.
        tv_all.setText("取消全选");
        //全选
        for (int i = 0; i < sortModelList.size(); i++) {
            if (!TextUtils.isEmpty(sortModelList.get(i).getEmail())) {
                isSelected.put(i, true);
            }
        }
        simpleAdapter.notifyDataSetChanged();
    }

    private void initView() {
        list_member = (ListView) findViewById(R.id.list_member);
        tv_all = (TextView) findViewById(R.id.tv_all);
        head_title_right = (TextView) findViewById(R.id.head_title_right);
    }

    private void initData() {
        isSelected = new HashMap<>();
        DbHelper<UserDbBean> userDbBean = new DbHelper<>();
        // All users of the current enterprise; the group's ids are matched against this list in
        // memory.
        List<UserDbBean> users = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());
        groupDbBean = getGroupData();
        // Alluserids is a comma-separated id list. Empty entries are skipped; a non-numeric entry
        // makes Integer.valueOf throw.
        String[] groupmbid = groupDbBean.getAlluserids().split(",");
        sortModelList = new ArrayList<>();
        int id;
        // For each id, every user with that userid is added, so a repeated id yields a repeated
        // row and an id with no matching user yields none.
        for (int i = 0; i < groupmbid.length; i++) {
            if (TextUtils.isEmpty(groupmbid[i])) {
                continue;
            }
            id = Integer.valueOf(groupmbid[i]);
            for (int j = 0; j < users.size(); j++) {
                UserDbBean userDbBean1 = users.get(j);
                if (id == userDbBean1.getUserid()) {
                    SortModel sortModel = new SortModel();
                    sortModel.setImage(userDbBean1.getHeadphoto());
                    sortModel.setName(userDbBean1.getUseralias());
                    sortModel.setJob(userDbBean1.getPosition());
                    sortModel.setMobile(userDbBean1.getMobile());
                    sortModel.setEmail(userDbBean1.getEmail());
                    sortModel.setIsadmin(userDbBean1.getIsadmin());
                    sortModel.setUserid(userDbBean1.getUserid());

                    //汉字转换成拼音
                    String pinyin = characterParser.getSelling(userDbBean1.getUseralias());
                    // The first pinyin letter picks the section: a name whose pinyin starts with z
                    // gives "Z", one starting with a digit gives "#". An empty pinyin string would
                    // make substring throw.
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    //正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }
                    sortModelList.add(sortModel);
                }
            }
        }
        pinyinComparator = new PinyinComparator();
        // Sorting comes before isSelected is filled, so the map's indices match the sorted order
        // used by getView and both buttons.
        Collections.sort(sortModelList, pinyinComparator);
        for (int i = 0; i < sortModelList.size(); i++) {
            isSelected.put(i, false);
        }
        // The base SimpleAdapter gets no data; getCount and getView are overridden to read
        // sortModelList directly.
        simpleAdapter = new SimpleAdapter(this, null, R.layout.activity_member_item, null, null) {
            @Override
            public int getCount() {
                return sortModelList.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is not reused, so each row's
                // listeners capture that row's own position and views.
                View view = getLayoutInflater().inflate(
                        R.layout.activity_member_item, parent, false);
                TextView tv_name = (TextView) view.findViewById(R.id.list_item_memberauth_name);
                TextView tv_mail = (TextView) view.findViewById(R.id.list_item_memberauth_mail);
                ImageView list_item_back = (ImageView) view.findViewById(R.id.list_item_back);
                ImageView imageView = (ImageView) view.findViewById(R.id.list_item_memberauth_img);
                final CheckBox cb = (CheckBox) view.findViewById(R.id.list_item_memberauth_cb);
                final SortModel sortModel = sortModelList.get(position);
                tv_name.setText(sortModel.getName());
                // Rows without an email show placeholder text in grey and make list_item_back
                // visible; the click handlers below leave their tick unchanged.
                if (!TextUtils.isEmpty(sortModel.getEmail())) {
                    tv_mail.setText(sortModel.getEmail());
                    list_item_back.setVisibility(View.GONE);
                } else {
                    //提示，当前用户无E-mail地址
                    tv_mail.setText("用户未设置邮箱");
                    tv_mail.setTextColor(Color.parseColor("#7A7A7A"));
                    tv_name.setTextColor(Color.parseColor("#7A7A7A"));
                    list_item_back.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(sortModel.getImage())) {
                    AsynImageLoader2 asynImageLoader2 = new AsynImageLoader2();
                    // The avatar's cache file is named by the MD5 of its URL inside the
                    // AddressHeadImgs folder; the loader gets that path, the URL and a loading
                    // placeholder.
                    String fileName = MD5Util.MD5(sortModel.getImage());
                    String file = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                    asynImageLoader2.showImageAsyn2(SendEamilUsers.this, imageView, file, sortModel.getImage(), R.drawable.icon_loading);
                }
                if (isSelected.get(position)) {
                    cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                } else {
                    cb.setBackgroundResource(R.drawable.no_checked);
                }
                // The checkbox and the whole row share the same toggle. Unticking a row while the
                // label shows the clear-all text switches it back to select-all; ticking never
                // changes the label.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(sortModel.getEmail())) {
                            isSelected.put(position, !isSelected.get(position));
                            if (isSelected.get(position)) {
                                cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                            } else {
                                cb.setBackgroundResource(R.drawable.no_checked);
                                if (tv_all.getText().equals("取消全选")) {
                                    tv_all.setText("全选");
                                }
                            }
                        }
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(sortModel.getEmail())) {
                            isSelected.put(position, !isSelected.get(position));
                            if (isSelected.get(position)) {
                                cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                            } else {
                                cb.setBackgroundResource(R.drawable.no_checked);
                                if (tv_all.getText().equals("取消全选")) {
                                    tv_all.setText("全选");
                                }
                            }
                        }
                    }
                });
                return view;
            }
        };
        list_member.setAdapter(simpleAdapter);
    }

    private UserGroupDbBean getGroupData() {
        DbHelper<UserGroupDbBean> groupDbHelper = new DbHelper<>();
        Map<String, Object> map = new HashMap<>();
        map.put("groupid", groupid);
        map.put("userid", getCurrent().getUserid());
        // The group is picked by both group id and current user id; its alluserids string decides
        // which members initData shows.
        return groupDbHelper.queryOne(this, UserGroupDbBean.class, map);
    }
}
