/*
 * Lists the SMS messages this user has sent, newest first, and opens SmsDetailsActivity for a
 * tapped row. The record is a SmsLog kept in shared preferences under a per-user key. It holds
 * four parallel lists (titles, contents, times, image URLs) that are indexed together. The title
 * bar's right button opens SmsSendActivity, and because the list is rebuilt in onResume, a message
 * saved there shows up when this screen returns.
 */
package com.zalletia.saas.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.BaseActivity;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.FormatUtil;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SmsListActivity extends BaseActivity {

    Activity currentActivity;

    private SharedPreferencesUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;

        sp = new SharedPreferencesUtils(this);


        CommonTitleBar.getTitleBar(this, "短信列表", "新建", new CommonTitleBar.OnRightButtonClickListener() {//自定义新建
            @Override
            public void onRightButtonClick() {
                startActivity(new Intent(currentActivity, SmsSendActivity.class));

            }

        }, new CommonTitleBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                currentActivity.finish();
            }
        });
        setContentView(R.layout.activity_sms_list);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding here rather than in onCreate reloads the stored log every time the screen
        // comes back to the front.
        initView();
    }

    private ListView listView_sms;
    private ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

    private void initView() {

        lstImageItem = new ArrayList<HashMap<String, Object>>();

        listView_sms = (ListView) findViewById(R.id.listView_sms);
        // The key is the SmsLog constant plus "_" and the user id, so each user has a separate
        // history. SmsSendActivity reads and writes the same key.
        SmsLog log = sp.getObject(SharedPreferencesConstant.SmsLog + "_" + getCurrent().getUserid(), SmsLog.class);
        // A missing log is replaced by an empty one and stored, so later reads of this key find a
        // log. This includes the send screen's success handler, which uses the stored log without
        // a null check.
        if (log == null) {
            log = new SmsLog();
            sp.setObject(SharedPreferencesConstant.SmsLog + "_" + getCurrent().getUserid(), log);
        }
        if (log.getContents().size() > 0) {
            listView_sms.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_sms_image_emty).setVisibility(View.GONE);
        } else {
            listView_sms.setVisibility(View.GONE);
            findViewById(R.id.activity_sms_image_emty).setVisibility(View.VISIBLE);
        }
        // All four lists are read at index i, so each must be at least as long as the contents
        // list. The send handler appends one entry to each list per message.
        for (int i = 0; i < log.getContents().size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", log.getTitles().get(i));
            map.put("content", log.getContents().get(i));
            // These are two renderings of the same Date: time is the short form shown in the row,
            // and completetime is the yy-MM-dd HH:mm form passed to the details screen.
            map.put("time", TimeUtil.getChatTime(log.getTimes().get(i).getTime()));
            map.put("completetime", TimeUtil.getTime(log.getTimes().get(i), "yy-MM-dd HH:mm"));
            map.put("imageurl", log.getImageurls().get(i));
            // Inserting at 0 reverses storage order, so entries saved as A, B, C display as C, B,
            // A. The adapter shows this list in the same order, so a clicked row's position
            // indexes straight into lstImageItem.
            lstImageItem.add(0, map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, lstImageItem, R.layout.smslist_item, new String[]{
                "title", "content", "time",}, new int[]{R.id.smslist_item_title, R.id.smslist_item_context, R.id.smslist_item_time});
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Only the title view gets custom text: the names are split on "、" and passed with
                // 3 to FormatUtil.userNameJoin. Returning false for content and time lets
                // SimpleAdapter bind them as plain text.
                if ((view instanceof TextView) && (view.getId() == R.id.smslist_item_title)) {
                    TextView title = (TextView) view;
                    title.setText(FormatUtil.userNameJoin(data.toString().split("、"), 3));
                    return true;
                }
                return false;
            }
        });

        listView_sms.setAdapter(simpleAdapter);// 添加并且显示
        listView_sms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = lstImageItem.get(position);
                Intent intent = new Intent(SmsListActivity.this, SmsDetailsActivity.class);
                // Title and imageurl are passed still joined by "、"; the details screen splits
                // them again and pairs them by index.
                intent.putExtra("title", String.valueOf(item.get("title")));
                intent.putExtra("content", String.valueOf(item.get("content")));
                intent.putExtra("time", String.valueOf(item.get("completetime")));
                intent.putExtra("imageurl", String.valueOf(item.get("imageurl")));
                startActivity(intent);
            }
        });
    }
}
