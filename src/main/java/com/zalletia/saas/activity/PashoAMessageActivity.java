/*
 * Shows the message feed of one application group as a scrolling list of cards, each built from a
 * stored message whose local text is parsed into a type, reason, sender and status. onCreate reads
 * the group id from the intent, derives the application code from it, clears the group's unread
 * count, loads the first page through initData and registers the screen as the chat event handler.
 * New messages then arrive through onChatMessage and are appended at the bottom. Pulling the
 * refresh view posts to handlerChart, which loads the next older page using the maxmid and
 * hasnextpage state left by getMessageData and inserts it at the top. Two pairs of fields hold
 * one-hour windows that decide which cards show a time label; long-press deletes a message, and
 * tap marks it read and opens the linked application.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.MessageBean;
import com.zalletia.saas.bean.MilanAppMessageData;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;
import com.zalletia.saas.handler.ChatEventHandler;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.saasutil.AppMessageUtil;
import com.zalletia.saas.saasutil.OpenAppUtil;
import com.zalletia.saas.util.AlertListDialogHelper;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 移动云签消息界面
 *
 */
@SuppressLint("HandlerLeak")
public class PashoAMessageActivity extends BaseActivity implements
        ChatEventHandler {

    /**
     * 消息布局
     */
    private LinearLayout main_chatlog_Layout;
    /**
     * 消息ScrollView
     */
    private ScrollView main_chatlog_scrollview;

    /**
     * 移动云签应用的GroupId
     */
    private String groupid;

    /**
     * 刷新控件
     */
    private RefreshableView mRefreshableView;
    /**
     * 是否还有下一页
     */
    private boolean hasnextpage = false;
    /**
     * 记录MessageId(用于获取下一页信息)
     */
    private int maxmid = 0;
    /**
     * 获取下一页数据数量
     */
    private int pagenumber = 10;

    /**
     * 通过群组查询用于更新群组未读数量
     */
    DbHelper<GroupDbBean> groupbean = null;

    /**
     * Length of a time-label window in milliseconds: 60 × 60 × 1000 = 3,600,000, one hour.
     */
    private long jgChatTime = 60 * 60 * 1000;
    /**
     * Start of the forward window that isShowChatTime uses for messages appended at the bottom; 0
     * means no message has been placed yet, so the next call opens a window and shows a label.
     */
    private long lastBeginChatTime = 0;
    /**
     * Evaluated once at construction from the initial values, so it starts as 3,600,000;
     * isShowChatTime reassigns it together with lastBeginChatTime.
     */
    private long lastEndChatTime = lastBeginChatTime + jgChatTime;

    // 查询上一页参数
    private long agoEndChatTime = 0;
    /**
     * Window used when handlerChart prepends older pages; it starts as −3,600,000 to 0 and is
     * reseeded by the first isShowChatTime call or by the page loop, always ending at a message's
     * send time and reaching one hour back.
     */
    private long agoBeginChatTime = agoEndChatTime - jgChatTime;

    /**
     * 移动云签应用
     */
    private AppDbBean app;
    /**
     * 当前群组
     */
    private GroupDbBean group;

    /**
     * Receives what 1 from the refresh listener after 500 ms. It stops the refresh animation
     * first, then loads one more page only when the last getMessageData call returned rows; the
     * loading goes through ThreadHandlerHelper, and its callback adds the views to
     * main_chatlog_Layout.
     */
    Handler handlerChart = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mRefreshableView.finishRefresh();
            if (hasnextpage) {
                ThreadHandlerHelper.ThreadHandler(PashoAMessageActivity.this, 1,
                        new ThreadHandlerHelper.ThreadHandlerListener() {

                            @Override
                            public void handlerMessageCallback(
                                    android.os.Message androidmsg) {

                                if (androidmsg.what == 1) {
                                    // Continues from maxmid, which the previous page load set, so
                                    // each pull reaches further back; this call also updates
                                    // maxmid and hasnextpage for the next pull.
                                    List<MessageDbBean> list = getMessageData(groupid, maxmid, pagenumber);
                                    if (list != null && list.size() > 0) {
                                        // 是否显示当前时间(true:显示，false:不显示)
                                        boolean isshowchattime = true;
                                        // Walks the page from its last element to its first and
                                        // inserts each view at index 0, so after the loop the page
                                        // sits above the existing messages in the same order as
                                        // the list.
                                        for (int i = list.size() - 1; i >= 0; i--) {
                                            MessageDbBean msg = list.get(i);
                                            MessageDbBean agomsg = null;
                                            if (i >= 1) {
                                                agomsg = list.get(i - 1);
                                            }
                                            // While a label is pending, the window is reset to the
                                            // hour ending at this message. Trace with list times
                                            // 10:00, 10:30, 12:00: at 12:00 the window is
                                            // 11:00–12:00 and the older 10:30 lies outside, so
                                            // 12:00 gets a label; at 10:30 the window becomes
                                            // 9:30–10:30 and 10:00 lies inside, so no label; at
                                            // 10:00 the window is kept, the message lies inside
                                            // and has no predecessor, so it gets a label.
                                            if (isshowchattime) {
                                                agoEndChatTime = TimeUtil.getDateTime(
                                                        list.get(i).getSendtime()).getTime();
                                                agoBeginChatTime = agoEndChatTime
                                                        - jgChatTime;
                                            }
                                            if (!TextUtils.isEmpty(msg.getSendtime())) {
                                                long chatTime = TimeUtil.getDateTime(
                                                        msg.getSendtime()).getTime();
                                                if (agoBeginChatTime <= chatTime && agoEndChatTime >= chatTime) {
                                                    isshowchattime = true;
                                                }
                                                // A label is dropped when the message just before it
                                                // in the list falls in the same window, leaving the
                                                // label to that earlier message.
                                                if (isshowchattime && agomsg != null) {
                                                    long agechatTime = TimeUtil.getDateTime(
                                                            agomsg.getSendtime()).getTime();
                                                    if (agoBeginChatTime <= agechatTime
                                                            && agoEndChatTime >= agechatTime) {
                                                        isshowchattime = false;
                                                    }
                                                }
                                            }
                                            // A fresh UUID tags each view so the delete dialog can
                                            // find it later with findViewWithTag.
                                            main_chatlog_Layout.addView(
                                                    getMsgView(UUID.randomUUID().toString(), msg,
                                                            isshowchattime), 0);
                                        }

                                    }
                                }
                            }
                        }
                );
            } else {
                // Reached when the previous load returned no rows; the refresh has already been
                // finished above.
                Log.i("BaseActivity", "没有下一页数据");
            }
        }

        ;
    };

    /**
     * 用于延时滚动
     */
    private Handler mHandler = new Handler();

    /**
     * Called for each incoming chat message while this screen is the registered handler; messages
     * for other groups are ignored.
     */
    @Override
    public void onChatMessage(MessageBean message) {
        Log.i("test", "onChatMessage=================");
        if (message.getGroupid().equals(groupid)) {
            DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
            // The card is built from the stored row looked up by the event's mid, not from the
            // event object, so it shows what the database holds.
            MessageDbBean messageDbBean = messagebean.queryOne(this,
                    MessageDbBean.class, "id", message.getMid());
            boolean isshowchattime = false;
            if (!TextUtils.isEmpty(message.getSendtime())) {
                long chatTime = TimeUtil.getDateTime(message.getSendtime())
                        .getTime();
                // Uses the forward window, so a message within one hour of the last label's time
                // is shown without a label.
                isshowchattime = isShowChatTime(chatTime, 0);
            }
            // Only type 1 messages are rendered; because the screen is open, the group's unread
            // count is reset to 0 right after the card is added.
            if (message.getType() == 1) {
                setChatMsg(UUID.randomUUID().toString(), messageDbBean,
                        isshowchattime);
                groupbean = new DbHelper<GroupDbBean>();
                group = groupbean.queryOne(this, GroupDbBean.class,
                        "groupid", groupid);
                group.setUnreadnumber(0);
                groupbean.update(this, group);
            }
        }
    }

    /**
     * Required by ChatEventHandler; this screen takes no action on it.
     */
    @Override
    public void onInitMessage(String[] groupids) {

    }



    /**
     * Order matters here: the views must exist before initData adds cards, and group must be
     * loaded before initData writes its unread count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "移动云签提醒");
        setContentView(R.layout.activity_pushoa_message);
        initView();
        // The group id is expected to look like app_<userid>_<appcode>; removing the prefix leaves
        // the code, e.g. app_42_leave for user 42 gives leave, which getApp then looks up.
        groupid = getIntent().getStringExtra("groupid");
        // 获取应用CODE
        String appcode = groupid.replace("app_" + getCurrent().getUserid() + "_",
                "");
        // 获取到应用信息
        app = getApp(appcode);
        // The loaded group is kept in the field and written back with an unread count of 0;
        // initData and deletemsg later update this same object.
        groupbean = new DbHelper<GroupDbBean>();
        // 初始化未读消息为0条
        group = groupbean.queryOne(this, GroupDbBean.class, "groupid",
                groupid);
        group.setUnreadnumber(0);
        groupbean.update(this, group);
        initView();
        initData();

        // 注册消息接收监听
        SaaSApplication.getInstance().chatEventHandlerUtil.removeAllEventHandler();
        // All other chat handlers are removed first, so this activity is the only receiver;
        // setChatNowGroupId records which group is on screen.
        SaaSApplication.getInstance().chatEventHandlerUtil.addEventHandler(this);
        SaaSApplication.getInstance().setChatNowGroupId(groupid);
        // 滚动到底部
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay gives the first cards time to be laid out before jumping to the
                // bottom.
                main_chatlog_scrollview.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    /**
     * Unregisters every chat handler, not only this one, before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        // 移除消息接收
        SaaSApplication.getInstance().chatEventHandlerUtil.removeAllEventHandler();
        super.onDestroy();
    }



    /**
     * 查询移动云签消息列表
     *
     * @param groupid 群ID
     * @param maxid   记录的MessageId
     * @param number  返回消息数量
     * @return 返回移动云签内容列表
     */
    private List<MessageDbBean> getMessageData(String groupid, int maxid, int number) {
        // Queries up to number rows of the group starting from maxid (0 for the first page), then
        // reverses them into the returned list. maxmid is taken from the last row of the query
        // result before reversal: a query returning ids 30, 29, 28 yields the list 28, 29, 30 and
        // maxmid 28. hasnextpage only records whether any row came back, so a page that exactly
        // fills the last rows still allows one more pull, which then returns nothing.
        MessageDbHelper messagedb = new MessageDbHelper();
        List<MessageDbBean> messages = messagedb.queryForPageSize(this,
                groupid, maxid, number);
        List<MessageDbBean> messagelist = new ArrayList<MessageDbBean>();
        if (messages != null && messages.size() > 0) {
            maxmid = messages.get(messages.size() - 1).getId();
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
     * 数据初始化
     */
    private void initData() {
        //异步获取并显示消息列表
        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener() {

            @Override
            public void handlerMessageCallback(
                    android.os.Message androidmsg) {

                // First page: maxmid is still 0 here. Messages are appended in list order through
                // setChatMsg, which hops to the UI thread, and each passes through the forward
                // window, so the first one always gets a label.
                if (androidmsg.what == 1) {
                    // 获取消息列表
                    List<MessageDbBean> messagelists = getMessageData(groupid, maxmid, pagenumber);
                    for (int i = 0; i < messagelists.size(); i++) {
                        MessageDbBean msg = messagelists.get(i);
                        // 是否显示当前时间(true:显示，false:不显示)
                        boolean isshowchattime = false;
                        if (!TextUtils.isEmpty(msg.getSendtime())) {
                            long chatTime = TimeUtil.getDateTime(
                                    msg.getSendtime()).getTime();
                            isshowchattime = isShowChatTime(chatTime, 0);
                        }
                        setChatMsg(UUID.randomUUID()
                                        .toString(), msg,
                                isshowchattime);
                    }
                }
            }
        });
        // Writes the group loaded in onCreate with an unread count of 0.
        DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
        group.setUnreadnumber(0);
        groupbean.update(this, group);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds the layout that receives cards, its ScrollView and the pull-to-refresh container.
        main_chatlog_Layout = (LinearLayout) findViewById(R.id.pushoa_message);
        main_chatlog_scrollview = (ScrollView) findViewById(R.id.activity_main_chatlog_scrollview);
        mRefreshableView = (RefreshableView) findViewById(R.id.activity_message_app_refresh_root);
        mRefreshableView.setRefreshListener(new RefreshableView.RefreshListener() {

            @Override
            public void onRefresh(RefreshableView view) {
                // Sends what 1 to handlerChart after 500 ms; that handler finishes the refresh and
                // loads the next older page.
                handlerChart.sendEmptyMessageDelayed(1, 500);
            }
        });
    }

    /**
     * 渲染消息
     * @param uuid 消息唯一标记（用于删除）
     * @param msg 消息内容
     * @param isshowchattime 是否显示时间
     */
    private void setChatMsg(final String uuid, final MessageDbBean msg,
                            final boolean isshowchattime) {
        // Callers include page loaders and chat events, so view changes are posted to the UI
        // thread; each card is appended at the bottom and the list scrolls to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main_chatlog_Layout.addView(getMsgView(uuid, msg,
                        isshowchattime));
                scrollToBottom();
            }
        });
    }

    /**
     * 滚动到消息底部
     */
    private void scrollToBottom() {
        // Created inside the UI-thread runnable, so it posts back to the main queue and runs after
        // the new card has been added. The offset is content height minus viewport height, clamped
        // at 0: 1500 px of content in an 800 px view scrolls to 700, while 500 px of content stays
        // at 0. A fullScroll 100 ms later covers height changes that were not yet measured.
        Handler mHandlers = new Handler();
        mHandlers.post(new Runnable() {
            @Override
            public void run() {
                if (main_chatlog_scrollview != null && main_chatlog_Layout != null) {
                    int offset = main_chatlog_Layout.getMeasuredHeight() - main_chatlog_scrollview.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    }
                    main_chatlog_scrollview.scrollTo(0, offset);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            main_chatlog_scrollview.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * 生成消息视图
     *
     * @param uuid           消息标识
     * @param message        消息内容
     * @param isshowchattime 是否显示时间
     * @return 返回消息视图
     */
    @SuppressLint("InflateParams")
    private View getMsgView(final String uuid, final MessageDbBean message, boolean isshowchattime) {
        // 渲染布局
        View localView = getLayoutInflater().inflate(R.layout.list_item_pushoamessages, main_chatlog_Layout, false);
        // The message's local text is parsed into the fields shown on the card; every later line
        // reads from mdata.
        String local = message.getLocal();
        Log.i("test", "..........local" + local);
        final MilanAppMessageData mdata = AppMessageUtil.LoadMilanAppMessageData(local);

        // 获取消息时间
        TextView tv_time = (TextView) localView.findViewById(R.id.tv_time);
        // The label text is always set; isshowchattime only decides whether it is visible, and
        // GONE also removes its space.
        long sendtime = TimeUtil.getDateTime(message.getSendtime()).getTime();
        // 生成日期字符串
        String timeString = TimeUtil.getChatTime(sendtime);
        tv_time.setText(timeString);
        // 判断是否显示
        if (isshowchattime) {
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }

        // 获取消息ICON
        ImageView iv = (ImageView) localView.findViewById(R.id.iv);
        // 获取消息类型
        TextView tv_title = (TextView) localView.findViewById(R.id.tv_title);
        tv_title.setText(mdata.getType());
        // Four request types get their own title colour and icon; any other type falls back to the
        // default colour and icon.
        if (mdata.getType().equals("请假申请")) {
            tv_title.setTextColor(getResources().getColor(R.color.qingjia));
            iv.setImageResource(R.drawable.qingjia);
        } else if (mdata.getType().equals("加班申请")) {
            tv_title.setTextColor(getResources().getColor(R.color.jiaban));
            iv.setImageResource(R.drawable.jiaban);
        } else if (mdata.getType().equals("出差申请")) {
            tv_title.setTextColor(getResources().getColor(R.color.chuchai));
            iv.setImageResource(R.drawable.chuchai);
        } else if (mdata.getType().equals("报销申请")) {
            tv_title.setTextColor(getResources().getColor(R.color.baoxiao));
            iv.setImageResource(R.drawable.baoxiao);
        } else {
            tv_title.setTextColor(getResources().getColor(R.color.qita));
            iv.setImageResource(R.drawable.pushoa_message);
        }

        // 获取消息内容
        TextView tv_content = (TextView) localView
                .findViewById(R.id.tv_content);
        // An empty reason leaves the content line blank instead of showing the prefix alone.
        if (!TextUtils.isEmpty(mdata.getReason())) {
            tv_content.setText("事由：" + mdata.getReason());
        } else {
            tv_content.setText("");
        }
        // 发起人
        TextView tv_name = (TextView) localView.findViewById(R.id.tv_name);
        tv_name.setText("发起人:" + mdata.getName());

        // 获取消息状态
        TextView tv_state = (TextView) localView.findViewById(R.id.tv_state);
        tv_state.setText(mdata.getStatus());


        final ImageView isunreadimageView = (ImageView) localView
                .findViewById(R.id.iv_isunread);
        // 是否已读取
        DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
        // The unread dot is hidden when an expand row with this message id and type 1 exists; that
        // is the row the click handler writes.
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("mid", message.getId());
        where.put("type", 1);
        List<MessageExpandDbBean> messageExpandDbBean = meDbBean
                .queryForFieldValues(this, MessageExpandDbBean.class,
                        where);
        if (messageExpandDbBean != null && messageExpandDbBean.size() > 0) {
            isunreadimageView.setVisibility(View.GONE);
        }
        // 消息删除
        localView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog offers a single entry, and showMsgDialog matches on this same text to
                // run the delete.
                String[] contents = new String[]{"删除"};
                showMsgDialog(uuid, contents, message);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // 消息点击
        localView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is hidden at once, and a read row with content "true" is created only if
                // none exists, so repeated taps add no duplicates.
                isunreadimageView.setVisibility(View.GONE);
                // 是否已读取
                DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("mid", message.getId());
                where.put("type", 1);
                List<MessageExpandDbBean> messageExpandDbBean = meDbBean
                        .queryForFieldValues(PashoAMessageActivity.this,
                                MessageExpandDbBean.class, where);
                if (messageExpandDbBean == null
                        || messageExpandDbBean.size() == 0) {
                    MessageExpandDbBean me = new MessageExpandDbBean();
                    me.setMid(message.getId());
                    me.setGroupid(message.getGroupid());
                    me.setType(1);
                    me.setContent("true");
                    meDbBean.create(PashoAMessageActivity.this, me);
                }
                // Linked URLs come from AppMessageDbBean rows with this mid: type 1 fills the
                // Android URL, type 3 the HTML5 URL, and type 2 is matched but ignored. A later
                // row of the same type overwrites an earlier one, and weburl is never assigned
                // here, so it stays empty.
                DbHelper<AppMessageDbBean> appbean = new DbHelper<AppMessageDbBean>();
                List<AppMessageDbBean> appmessages = appbean.queryForEq(
                        PashoAMessageActivity.this, AppMessageDbBean.class,
                        "mid", message.getId());
                String androidurl = "", html5url = "", weburl = "";
                if (appmessages == null
                        || appmessages.size() == 0) {
                } else {
                    for (AppMessageDbBean am : appmessages) {
                        switch (am.getType()) {
                            case 1:
                                androidurl = am.getUrl();
                                break;
                            case 3:
                                html5url = am.getUrl();
                                break;
                            case 2:
                                break;
                        }
                    }
                }
                // With no URL the message is only informative, and a toast says so.
                if (TextUtils.isEmpty(androidurl) && TextUtils.isEmpty(html5url) && TextUtils.isEmpty(weburl)) {
                    T
                            .showLong(
                                    PashoAMessageActivity.this,
                                    "提示消息，无需处理");
                } else if (app != null) {
                    // Target 0 goes with an Android URL and 1 otherwise; the URL passed prefers
                    // Android, then HTML5, then web, so the target and the URL come from the same
                    // choice.
                    int target;
                    if (!TextUtils.isEmpty(androidurl)) {
                        target = 0;
                    } else {
                        target = 1;
                    }
                    String s = !TextUtils.isEmpty(androidurl) ? androidurl : (!TextUtils.isEmpty(html5url) ? html5url : weburl);

                    // app comes from getApp in onCreate; this branch runs only when it is
                    // non-null, so a tap without a stored app opens nothing.
                    OpenAppUtil.OpenApp(
                            PashoAMessageActivity.this, app.getAppid(), target, app.getAppname(),
                            app.getPackagename(), app.getVersion(), app.getDownloadurl(),
                            s);
                }
            }
        });
        // 设置消息标识
        localView.setTag(uuid);
        return localView;
    }

    /**
     * 判断是否显示时间
     *
     * @param chatTime 消息时间
     * @param asc      0:按时间正序
     * @return 是否显示时间
     */
    private boolean isShowChatTime(long chatTime, int asc) {
        // Only asc 0 is handled; any other value returns false. The first call opens the forward
        // window at chatTime and, if the older-page window is still unset, seeds it to end there
        // too. Later calls keep the label off while chatTime lies within lastBegin to lastBegin
        // plus one hour, and open a new window otherwise. Example: 9:00 shows a label and covers
        // up to 10:00, 9:40 shows none, and 10:05 shows one and covers up to 11:05.
        boolean isshowchattime = false;
        if (asc == 0) {
            if (lastBeginChatTime == 0) {
                if (agoEndChatTime == 0) {
                    agoEndChatTime = chatTime;
                    agoBeginChatTime = agoEndChatTime - jgChatTime;
                }
                lastBeginChatTime = chatTime;
                lastEndChatTime = lastBeginChatTime + jgChatTime;
                isshowchattime = true;
            } else if (lastBeginChatTime <= chatTime
                    && lastEndChatTime >= chatTime) {
            } else {
                lastBeginChatTime = chatTime;
                lastEndChatTime = lastBeginChatTime + jgChatTime;
                isshowchattime = true;
            }
        }
        return isshowchattime;
    }

    /**
     * 显示消息选择框
     *
     * @param contents 选择列表
     */
    private void showMsgDialog(final String uuid, final String[] contents, final MessageDbBean msg) {
        // Nothing is shown for a null message.
        if (msg != null) {
            AlertListDialogHelper.showDialog(this, contents,
                    new AlertListDialogHelper.OnItemClickListener() {
                        @Override
                        public void OnItemClick(int clickposition) {
                            try {
                                switch (contents[clickposition]) {
                                    case "删除":
                                        // Rows with an id of 0 or less are not deleted from the
                                        // database, but their card is still hidden.
                                        if (msg.getId() > 0) {
                                            deletemsg(msg);
                                        }
                                        // The card is hidden with GONE, not removed from
                                        // main_chatlog_Layout. Any exception in this block is
                                        // caught and discarded, so the later steps such as the
                                        // toast are skipped.
                                        main_chatlog_Layout.findViewWithTag(uuid).setVisibility(View.GONE);

                                        T.showLong(
                                                PashoAMessageActivity.this, "已删除");
                                        break;
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
        }
    }

    // 删除移动云签
    private void deletemsg(MessageDbBean msg) {
        // 删除消息记录
        DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
        // Removes the message row first, then its app-link rows and its expand rows, all keyed by
        // the message id.
        messagebean.remove(this, msg);
        // 消息关联表
        MessageDbHelper messagedb = new MessageDbHelper();
        messagedb.deleteAppMessage(this, msg.getId());
        // 消息扩展表
        messagedb.deleteMessageExpand(this, msg.getId());

        // 重新定义显示的消息（1条）
        List<MessageDbBean> messages = messagedb.queryForPageSize(this,
                groupid, 0, 1);
        // The newest remaining message (maxid 0, one row) becomes the group's preview; with none
        // left, the preview is cleared to id 0, empty content, content type 1 and an empty time.
        DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
        if (messages != null && messages.size() > 0) {
            MessageDbBean mb = messages.get(0);
            group.setNewmid(mb.getId());
            group.setNewmcontent(mb.getContent());
            group.setNewmcontenttype(mb.getContenttype());
            group.setModifiedtime(mb.getSendtime());
        } else {
            group.setNewmid(0);
            group.setNewmcontent("");
            group.setNewmcontenttype(1);
            group.setModifiedtime("");
        }
        // 修改会话信息，消息重置为上一条信息
        groupbean.update(this, group);

        // Group listeners are told after the update, so they read the new preview.
        this.groupChange(group.getGroupid());
    }

    /**
     * 通过群组通知群组变化
     *
     * @param groupid 群ID
     */
    private void groupChange(String groupid) {
        // Notifies every registered group handler with the id; an empty or null list does nothing.
        ArrayList<GroupEventHandler> groupList = SaaSApplication.getInstance().groupEventHandlerUtil.events;
        if (groupList != null && groupList.size() > 0) {
            for (GroupEventHandler handler : groupList) {
                handler.onGroupChange(groupid);
            }
        }
    }

    /**
     * 根据应用编码获取应用信息
     *
     * @param code 应用编码
     * @return 返回应用信息
     */
    private AppDbBean getApp(String code) {
        // Returns the first app whose appcode matches, or null when none does.
        DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean>();
        List<AppDbBean> apps = appbean.queryForEq(this,
                AppDbBean.class, "appcode", code);
        if (apps != null && apps.size() > 0) {
            return apps.get(0);
        }
        return null;
    }
}
