/*
 * Shows the stored messages of one app's message group as a list that grows backwards page by
 * page. onCreate loads the first page into messagelist before the custom adapter is attached,
 * because the adapter reads that list directly for its count and rows. Pull-to-refresh posts a
 * delayed message to handlerChart, which loads the next page through getMessageData while
 * hasnextpage is set and then redraws the list; maxmid carries the paging cursor between those
 * calls. Tapping a row looks up the links stored for that message and opens the group's app
 * through OpenAppUtil, and opening the screen also zeroes the group's unread count.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.saasutil.OpenAppUtil;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.zalletia.saas.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用消息界面
 */
public class AppMessageActivity extends BaseActivity {

    private ListView lv_message_app; // 消息列表
    private SimpleAdapter Adapter_message;
    private AppDbBean app;
    private String groupid; // 对应分组信息
    private GroupDbBean group;
    DbHelper<GroupDbBean> groupbean = null;
    /**
     * Paging cursor passed to the query: 0 for the first page, then the id of the last row of the
     * most recent page.
     */
    private int maxmid = 0;
    private int pagenumber = 10; // 分页数
    /**
     * Set true after any query that returned at least one row, so refresh keeps asking until a
     * page comes back empty, even when the last page held fewer than pagenumber rows.
     */
    private boolean hasnextpage = false;
    private RefreshableView mRefreshableView;
    private long jgChatTime = 9000000;
    private long lastBeginChatTime = 0;
    private long lastEndChatTime = lastBeginChatTime + jgChatTime;
    private long agoEndChatTime = 0;
    private long agoBeginChatTime = agoEndChatTime - jgChatTime;
    boolean isshowchattime = false;
    private MessageDbBean messageDbBean;
    /**
     * Backing list for the adapter; getMessageData creates it on first use and puts each new page
     * in front of it.
     */
    List<MessageDbBean> messagelist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "移动云邮提醒");
        setContentView(R.layout.activity_app_message);
        groupid = getIntent().getStringExtra("groupid");
        lv_message_app = (ListView) findViewById(R.id.lv_message_app);
        // This must run before setAdapter below, because it creates messagelist, which getCount
        // and getView read.
        getMessageData(groupid, maxmid, pagenumber);
        // The group id has the form app_<userid>_<appcode>, so removing that prefix leaves the app
        // code, e.g. user 7 and group app_7_mail give mail.
        String appcode = groupid.replace("app_" + getCurrent().getUserid() + "_", "");
        // This is null when no stored app has that code, and taps on messages with links then do
        // nothing.
        app = getApp(appcode);
        // The adapter is built with no data or mappings; getCount and getView are overridden so
        // that rows come from messagelist instead of the base adapter's data.
        Adapter_message = new SimpleAdapter(this, null, R.layout.list_item_messages, null, null) {

            @Override
            public int getCount() {
                return messagelist.size();
            }

            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                View localView;
                // A recycled row view is reused when the list supplies one; otherwise a new row is
                // inflated.
                if (convertView != null) {
                    localView = convertView;
                } else {
                    localView = getLayoutInflater().inflate(R.layout.list_item_messages, parent, false);
                }
                final MessageDbBean message = messagelist.get(position);
                TextView time = (TextView) localView.findViewById(R.id.tv_time);
                TextView contentt = (TextView) localView.findViewById(R.id.tv_content);
                time.setText(message.getSendtime());
                contentt.setText(message.getContent());
                return localView;
            }
        };
        lv_message_app.setAdapter(Adapter_message);

        lv_message_app.setSelection(130);
        lv_message_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageDbBean message = messagelist.get(position);
                DbHelper<AppMessageDbBean> appbean = new DbHelper<AppMessageDbBean>();
                // Links are stored as separate rows keyed by the message id, so a message may have
                // none, one or several.
                List<AppMessageDbBean> appmessages = appbean.queryForEq(AppMessageActivity.this, AppMessageDbBean.class, "mid", message.getId());
                String androidurl = "";
                String html5url = "";
                String weburl = "";
                if (appmessages != null && appmessages.size() > 0) {
                    // Type 1 rows give the Android link and type 3 rows the HTML5 link; other
                    // types are ignored, and if a type repeats, the last row wins.
                    for (AppMessageDbBean am : appmessages) {
                        switch (am.getType()) {
                            case 1:
                                androidurl = am.getUrl();
                                break;
                            case 3:
                                html5url = am.getUrl();
                                break;
                            default:
                                break;
                        }
                    }
                }
                // A message without any link is treated as a plain notice and only shows a toast.
                if (TextUtils.isEmpty(androidurl) && TextUtils.isEmpty(html5url) && TextUtils.isEmpty(weburl)) {
                    T.showLong(AppMessageActivity.this, "提示消息，无需处理");
                } else if (AppMessageActivity.this.app != null) {
                    // The target is 0 when an Android link exists and 1 otherwise, and the link
                    // passed follows the same priority, Android before HTML5; e.g. a message with
                    // only a type 3 row gives target 1 with its HTML5 address.
                    int target = TextUtils.isEmpty(androidurl) ? 1 : 0;
                    String s = !TextUtils.isEmpty(androidurl) ? androidurl : (!TextUtils.isEmpty(html5url) ? html5url : weburl);
                    OpenAppUtil.OpenApp(AppMessageActivity.this, AppMessageActivity.this.app.getAppid(), target, AppMessageActivity.this.app.getAppname(),
                            AppMessageActivity.this.app.getPackagename(), AppMessageActivity.this.app.getVersion(), AppMessageActivity.this.app.getDownloadurl(), s);
                }
            }
        });

        // 初始化控件
        mRefreshableView = (RefreshableView) findViewById(R.id.activity_message_app_refresh_root);
        mRefreshableView.setRefreshListener(new RefreshableView.RefreshListener() {

            @Override
            public void onRefresh(RefreshableView view) {
                // 下拉刷新
                handlerChart.sendEmptyMessageDelayed(1, 500);
            }
        });
        // 进入此页面将该会话的未读数清零
        groupbean = new DbHelper<GroupDbBean>();
        // This runs on every open, so the group's unread counter is reset once its messages are
        // shown.
        group = groupbean.queryOne(this, GroupDbBean.class, "groupid", groupid);
        group.setUnreadnumber(0);
        groupbean.update(this, group);
    }

    /*
     * 获取群组消息数据
     */
    private List<MessageDbBean> getMessageData(String groupid, int maxid, int number) {
        MessageDbHelper messagedb = new MessageDbHelper();
        // Fetches at most number rows for the group, positioned by the maxid cursor.
        List<MessageDbBean> messages = messagedb.queryForPageSize(this, groupid, maxid, number);
        if (messagelist == null) {
            messagelist = new ArrayList<>();
        }
        if (messages != null && messages.size() > 0) {
            // The last row of this page becomes the cursor for the next request.
            maxmid = messages.get(messages.size() - 1).getId();
            // Inserting each row at index 0 reverses the page and puts it ahead of earlier pages:
            // a page [a, b, c] added to the list [x] gives [c, b, a, x].
            for (int i = 0; i < messages.size(); i++) {
                messagelist.add(0, messages.get(i));
            }
            hasnextpage = true;
        } else {
            hasnextpage = false;
        }
        return messagelist;
    }

    /**
     * Runs on the main thread once the 500 ms refresh delay expires. finishRefresh is called
     * first, so the pull-down view is released even when there is no more data.
     */
    Handler handlerChart = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 停止刷新视图
            mRefreshableView.finishRefresh();
            if (hasnextpage) {
                // The page load happens in the callback for message code 1, which extends
                // messagelist and then tells the adapter to redraw from it.
                ThreadHandlerHelper.ThreadHandler(AppMessageActivity.this, 1, new ThreadHandlerHelper.ThreadHandlerListener() {

                    @Override
                    public void handlerMessageCallback(Message androidmsg) {
                        if (androidmsg.what == 1) {
                            getMessageData(groupid, maxmid, pagenumber);
                            Adapter_message.notifyDataSetChanged();// 刷新视图
                        }
                    }
                });
            } else {
                Log.i("BaseActivity", "没有下一页数据");
            }
        }
    };

    /**
     * Returns the first stored app whose appcode matches, or null when none matches or the query
     * returns null.
     */
    private AppDbBean getApp(String code) {
        DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean>();
        List<AppDbBean> apps = appbean.queryForEq(this, AppDbBean.class, "appcode", code);
        return apps != null && apps.size() > 0 ? apps.get(0) : null;
    }

    /**
     * 判断是否需要显示聊天时间
     */
    private boolean isShowChatTime(long chatTime, int positon) {
        boolean isshow = false;

        if (positon == 0) {
            if (lastBeginChatTime == 0) {
                if (agoEndChatTime == 0) {
                    agoEndChatTime = chatTime;
                    agoBeginChatTime = agoEndChatTime - jgChatTime;
                }

                lastBeginChatTime = chatTime;
                lastEndChatTime = lastBeginChatTime + jgChatTime;
                isshow = true;
            } else {
                if (lastBeginChatTime <= chatTime
                        && lastEndChatTime >= chatTime) {
                    // 在范围内
                    isshow = false;
                } else {
                    // 不在范围内
                    lastBeginChatTime = chatTime;
                    lastEndChatTime = lastBeginChatTime + jgChatTime;
                    isshow = true;
                }
            }
        }

        return isshow;
    }
}
