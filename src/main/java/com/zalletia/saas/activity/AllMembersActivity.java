/*
 * Lists the members of a group that the caller passes as a serialized ArrayList<SortModel> under
 * "sortModelList", with a title bar that reads "title(groupnumber)". A SimpleAdapter subclass
 * supplies the count from that list and builds each row from its SortModel: avatar, name and job.
 * Built rows are kept in viewMap by position and reused in place of the ListView's recycled view.
 * Tapping a row opens LinkManDetailActivity for that member only when the title equals the
 * group-chat-members string.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AllMembersActivity extends BaseActivity {

    private ArrayList<SortModel> sortModelList;

    private String groupnum="";
    private ListView lv_group;
    private SimpleAdapter sim_adapter;
    private String title;
    /**
     * Maps a list position to its built row. Each row is inflated once and then kept for the
     * activity's lifetime, so the number of cached views grows with the rows shown.
     */
    private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupnum = getIntent().getStringExtra("groupnumber");
        title = getIntent().getStringExtra("title");
     // For example, title "Team" and groupnumber "12" give "Team(12)".
     CommonTitleBar.getTitleBar(this, title +"("+groupnum+")");
        setContentView(R.layout.activity_allmembers);
        lv_group = (ListView) findViewById(R.id.lv_group);
        sortModelList = (ArrayList<SortModel>) getIntent().getSerializableExtra("sortModelList");
        viewMap.clear();
        // Null data and null mappings are passed because getCount and getView are overridden and
        // never read them.
        sim_adapter = new SimpleAdapter(AllMembersActivity.this, null,
                R.layout.list_item_groupmb,
                null, null) {
            @Override
            public int getCount() {
                return sortModelList.size();
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {

                if (viewMap.containsKey(position) && viewMap.get(position) != null) {
                    convertView = viewMap.get(position);
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.list_item_allgroup, parent, false);
                    //头像
                    ImageView imgImageView = (ImageView) convertView
                            .findViewById(R.id.image);
                    // A position past the list end still gets an inflated row, but it is left
                    // unfilled.
                    if (position < sortModelList.size()) {
                        if (!TextUtils.isEmpty(sortModelList.get(position).getImg()))
                        {
                            AsynImageLoader2 loader1 = new AsynImageLoader2();
                            // The avatar's local cache file is named by the MD5 of the image value
                            // and kept under AddressHeadImgs. The loader receives that path, the
                            // image value and icon_loading.
                            String fileName = MD5Util.MD5(sortModelList.get(position).getImg());
                            String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                            loader1.showImageAsyn2(AllMembersActivity.this, imgImageView, localpath, sortModelList.get(position).getImg(),R.drawable.icon_loading);
                        }

                        ((TextView) convertView.findViewById(R.id.tv_name)).setText(sortModelList
                                .get(position).getName());

                        ((TextView) convertView.findViewById(R.id.tv_job)).setText(sortModelList
                                .get(position).getJob());
                    }
                    viewMap.put(position, convertView);
                }


                // The listener is attached again on every getView call and captures that row's
                // position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the group-chat-members title enables navigation, passing the
                        // member's userid extra; other titles ignore taps.
                        if (title.equals("群聊成员")){
                            SortModel sort_result = sortModelList.get(position);
                            Intent intent = new Intent(AllMembersActivity.this, LinkManDetailActivity.class);
                          intent.putExtra("userid",sort_result.getUserid());
                            startActivity(intent);
                        }
                    }
                });

                return convertView;
            }
        };

        lv_group.setAdapter(sim_adapter);
    }


}
