/*
 * Shows the message log of one app group in a scrolling column and lets the user open, mark read
 * or delete each entry. onCreate gets the app code from the group id, clears the group's unread
 * count and loads the first page through initData. It then registers this activity as the only
 * chat event listener, so new messages arrive in onChatMessage. getMessageData reads each page and
 * moves the shared maxmid cursor and hasnextpage flag, and the pull-to-refresh path in
 * handlerChart uses that cursor to put older pages on top. isShowChatTime and the refresh loop
 * decide whether a row shows its send time by grouping rows into 15-minute windows.
 */
package com.zalletia.saas.activity;

import android.graphics.Bitmap;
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
import com.zalletia.saas.bean.MailchatAppMessageData;
import com.zalletia.saas.bean.MessageBean;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.handler.ChatEventHandler;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.saasutil.AppMessageUtil;
import com.zalletia.saas.saasutil.OpenAppUtil;
import com.zalletia.saas.util.AlertListDialogHelper;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MailChatMessageActivity extends BaseActivity implements ChatEventHandler {
    private String groupid;
    private GroupDbBean group;
    private LinearLayout main_chatlog_Layout;
    private ScrollView main_chatlog_scrollview;
    private RefreshableView mRefreshableView;
    private AppDbBean app;
    /**
     * Set by getMessageData: true whenever the last query returned at least one row, even a short
     * page, so one more pull can still run and find nothing.
     */
    private boolean hasnextpage = false;
    /**
     * Paging cursor passed to queryForPageSize: 0 on the first load, then the id of the last row
     * of the latest page read.
     */
    private int maxmid = 0;
    /**
     * Number of rows read per load.
     */
    private int pagenumber = 10;
    DbHelper<GroupDbBean> groupbean = null;
    /**
     * Window length in milliseconds: 15 × 60 × 1000 = 900000.
     */
    private long jgChatTime = 15 * 60 * 1000;// 消息时间间隔
    /**
     * Start of the window isShowChatTime uses for rows added at the bottom; 0 means no row has
     * been placed yet.
     */
    private long lastBeginChatTime = 0;
    /**
     * Computed once when the object is built, so it starts at 900000; isShowChatTime always
     * rewrites it together with lastBeginChatTime.
     */
    private long lastEndChatTime = lastBeginChatTime + jgChatTime;
    /**
     * Window used when older pages are put on top: its end is an anchor message's send time and
     * its begin is 15 minutes earlier, so from an end of 0 the begin starts at -900000.
     */
    private long agoEndChatTime = 0;
    private long agoBeginChatTime = agoEndChatTime - jgChatTime;

    /**
     * 上一页的处理
     */
    Handler handlerChart = new Handler() {
        // Runs 500 ms after a pull, as posted by the listener in initView. The refresh indicator
        // is closed first, so it also closes when there is no older page.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRefreshableView.finishRefresh();
            if (hasnextpage) {
                // Reads the page after the current maxmid cursor; getMessageData moves the cursor
                // again, so each pull fetches the next page on from the last one.
                ThreadHandlerHelper.ThreadHandler(MailChatMessageActivity.this, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
                    @Override
                    public void handlerMessageCallback(android.os.Message androidmsg) {
                        if (androidmsg.what == 1) {
                            List<MessageDbBean> list = getMessageData(groupid, maxmid, pagenumber);
                            if (list != null && list.size() > 0) {
                                boolean isshowchattime = true;
                                // Walks the list from its end and inserts each row at index 0, so
                                // the list's first entry ends up topmost and the whole page sits
                                // above the rows already shown.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    MessageDbBean msg = list.get(i);
                                    MessageDbBean agomsg = null;
                                    if (i >= 1) {
                                        agomsg = list.get(i - 1);
                                    }
                                    // While the flag is true, the window is re-anchored to end at
                                    // this row's send time and begin 15 minutes before it.
                                    if (isshowchattime) {
                                        agoEndChatTime = TimeUtil.getDateTime(list.get(i).getSendtime()).getTime();
                                        agoBeginChatTime = agoEndChatTime - jgChatTime;
                                    }
                                    if (!TextUtils.isEmpty(msg.getSendtime())) {
                                        long chatTime = TimeUtil.getDateTime(msg.getSendtime()).getTime();
                                        if (agoBeginChatTime <= chatTime && agoEndChatTime >= chatTime) {
                                            isshowchattime = true;
                                        }
                                        // The header is dropped when the row inserted next,
                                        // directly above this one, falls in the same window.
                                        // Example: entries 10:00, 10:05, 10:10 at indices 0, 1, 2;
                                        // 10:10 anchors 09:55–10:10 and hides its time because
                                        // 10:05 is inside, 10:05 hides because 10:00 is inside,
                                        // and 10:00, with nothing above it, keeps its header.
                                        if (isshowchattime && agomsg != null) {
                                            long agechatTime = TimeUtil.getDateTime(agomsg.getSendtime()).getTime();
                                            if (agoBeginChatTime <= agechatTime && agoEndChatTime >= agechatTime) {
                                                isshowchattime = false;
                                            }
                                        }
                                    }

                                    // A fresh UUID tags each row so that showMsgDialog can later
                                    // find and hide it with findViewWithTag.
                                    main_chatlog_Layout.addView(getMsgView(UUID.randomUUID().toString(), msg, isshowchattime), 0);
                                }
                            }
                        }
                    }
                });

            } else {
                Log.i("BaseActivity", "没有下一页数据");
            }
        }
    };

    /**
     * 接收新消息
     */
    @Override
    public void onChatMessage(MessageBean message) {
        Log.i("test", "onChatMessage=================");
        // Only messages for the open group are handled, and the row is built from the stored
        // MessageDbBean looked up by the incoming message's mid, not from the incoming bean
        // itself.
        if (message.getGroupid().equals(groupid)) {
            DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
            MessageDbBean messageDbBean = messagebean.queryOne(this, MessageDbBean.class, "id", message.getMid());
            boolean isshowchattime = false;
            if (!TextUtils.isEmpty(message.getSendtime())) {
                long chatTime = TimeUtil.getDateTime(message.getSendtime()).getTime();
                // Uses the bottom window, so a message within 15 minutes of the current window
                // start shows no time.
                isshowchattime = isShowChatTime(chatTime, 0);

            }
            // Only type 1 messages are displayed; once one is shown on the open screen, the
            // group's unread count is set back to 0 in the database.
            if (message.getType() == 1) {


                setChatMsg(UUID.randomUUID().toString(), messageDbBean, isshowchattime);
                groupbean = new DbHelper<GroupDbBean>();
                group = groupbean.queryOne(MailChatMessageActivity.this, GroupDbBean.class, "groupid", groupid);
                group.setUnreadnumber(0);
                groupbean.update(MailChatMessageActivity.this, group);
            }
        }
    }


    @Override
    public void onInitMessage(String[] groupids) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonTitleBar.getTitleBar(this, "移动云邮提醒");
        setContentView(R.layout.activity_mailchat_message);
        initView();
        groupid = getIntent().getStringExtra("groupid");
        // Removing the app_<userid>_ prefix built from the current user's id leaves the app code
        // that getApp looks up; for user id 7, app_7_mail becomes mail.
        String appcode = groupid.replace("app_" + getCurrent().getUserid() + "_", "");
        app = getApp(appcode);

        groupbean = new DbHelper<GroupDbBean>();
        group = groupbean.queryOne(MailChatMessageActivity.this, GroupDbBean.class, "groupid", groupid);
        // The unread counter is cleared in the database as soon as the screen opens.
        if (group != null) {
            group.setUnreadnumber(0);
            groupbean.update(MailChatMessageActivity.this, group);
        }

        initView();
        initData();
        // 消息消息的监听 初始化handler
        SaaSApplication.getInstance();
        // Removing all handlers before adding this one leaves this activity as the only registered
        // chat listener until onDestroy removes all of them again.
        SaaSApplication.chatEventHandlerUtil.removeAllEventHandler();
        SaaSApplication.getInstance();
        SaaSApplication.chatEventHandlerUtil.addEventHandler(this);
        SaaSApplication.getInstance();
        // Records in application-wide state which group is on screen.
        SaaSApplication.setChatNowGroupId(groupid);
        // Delayed by 100 ms so that the scroll runs after the rows added by initData have gone
        // through layout.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        // 移除消息的监听
        SaaSApplication.getInstance();
        // Drops every chat listener, not only this one.
        SaaSApplication.chatEventHandlerUtil.removeAllEventHandler();
        super.onDestroy();
    }

    /**
     * Reads one page for the group from the maxid cursor and returns it in reverse order. It also
     * sets maxmid to the id of the query's last row and hasnextpage to whether any row came back.
     * On an empty or null result the cursor is left as it was and an empty list is returned.
     */
    private List<MessageDbBean> getMessageData(String groupid, int maxid, int number) {
        MessageDbHelper messagedb = new MessageDbHelper();
        List<MessageDbBean> messages = messagedb.queryForPageSize(this, groupid, maxid, number);
        List<MessageDbBean> messagelist = new ArrayList<MessageDbBean>();
        if (messages != null && messages.size() > 0) {
            maxmid = messages.get(messages.size() - 1).getId();
            for (int i = 0; i < messages.size(); i++) {
                // Inserting at index 0 reverses the order: query rows q0, q1, q2 come back as q2,
                // q1, q0.
                messagelist.add(0, messages.get(i));
            }
            hasnextpage = true;
        } else {
            hasnextpage = false;
        }
        return messagelist;
    }

    /**
     * 数据处理
     */
    private void initData() {
        // The callback takes the first page from maxmid 0. Because getMessageData reversed that
        // page, reading from the end restores query order, and setChatMsg appends each row at the
        // bottom.
        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
            @Override
            public void handlerMessageCallback(android.os.Message androidmsg) {
                if (androidmsg.what == 1) {
                    List<MessageDbBean> messagelists = getMessageData(groupid, maxmid, pagenumber);
                    for (int i = 0; i < messagelists.size(); i++) {
                        MessageDbBean msg = messagelists.get(messagelists.size() - i - 1);

                        boolean isshowchattime = false;
                        if (!TextUtils.isEmpty(msg.getSendtime())) {
                            long chatTime = TimeUtil.getDateTime(msg.getSendtime()).getTime();
                            // Starts or extends the bottom window; the first row placed always
                            // shows its time.
                            isshowchattime = isShowChatTime(chatTime, 0);
                        }

                        setChatMsg(UUID.randomUUID().toString(), msg, isshowchattime);
                    }
                }
            }
        });
        // Clears the unread counter again, using the group loaded in onCreate.
        DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
        if (group != null) {
            group.setUnreadnumber(0);
            groupbean.update(MailChatMessageActivity.this, group);
        }
    }

    /**
     * Finds the log column, the scroll view and the pull-to-refresh view. A pull does not load
     * directly: it posts message 1 to handlerChart with a 500 ms delay.
     */
    private void initView() {
        main_chatlog_Layout = ((LinearLayout) findViewById(R.id.mailchat_message));
        main_chatlog_scrollview = ((ScrollView) findViewById(R.id.activity_main_chatlog_scrollview));
        mRefreshableView = (RefreshableView) findViewById(R.id.activity_message_app_refresh_root);
        mRefreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                handlerChart.sendEmptyMessageDelayed(1, 500);
            }
        });
    }

    /**
     * 添加右侧邮件消息
     */
    private void setChatMsg(final String uuid, final MessageDbBean msg, final boolean isshowchattime) {
        // Posts the work to the UI thread, so callers off that thread can use it. Each row is
        // appended at the bottom and then followed by a scroll.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main_chatlog_Layout.addView(getMsgView(uuid, msg, isshowchattime));
                scrollToBottom();
            }
        });
    }

    /**
     * 滚动到聊天底部
     */
    private void scrollToBottom() {
        // The Handler is bound to the calling thread's looper; setChatMsg calls this on the UI
        // thread, and posting defers the scroll until the current task finishes.
        Handler mHandlers = new Handler();
        mHandlers.post(new Runnable() {
            @Override
            public void run() {
                if (main_chatlog_scrollview != null && main_chatlog_Layout != null) {
                    // The scroll target is content height minus viewport height, clamped to 0 for
                    // short content: 1200 − 800 = 400, while 500 − 800 becomes 0.
                    int offset = main_chatlog_Layout.getMeasuredHeight() - main_chatlog_scrollview.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    }
                    main_chatlog_scrollview.scrollTo(0, offset);
                    // A second full scroll 100 ms later covers the case where the content height
                    // was not yet measured when the offset was computed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Shared handler for delayed scrolls; as a field initialiser it already exists when onCreate
     * posts to it.
     */
    private Handler mHandler = new Handler();


    /**
     * =============================================================================
     * 右侧消息
     */
    private View getMsgView(final String uuid, final MessageDbBean message, boolean isshowchattime) {
        // Builds one row for a message. AppMessageUtil parses the message's local field into
        // sender name, mail and title. The row is inflated without being attached, so each caller
        // chooses whether to append it or insert it at the top.
        View localView = getLayoutInflater().inflate(R.layout.list_item_mailchatmessages, main_chatlog_Layout, false);
        String local = message.getLocal();
        Log.i("test", "..........local" + local);
        MailchatAppMessageData mdata = AppMessageUtil.LoadMailchatAppMessageData(local);
        // 时间
        TextView tv_time = (TextView) localView.findViewById(R.id.tv_time);
        // The time text is always filled; the flag only switches its visibility, and GONE also
        // removes the space it takes.
        long sendtime = TimeUtil.getDateTime(message.getSendtime()).getTime();
        String timeString = TimeUtil.getChatTime(sendtime);
        tv_time.setText(timeString);
        if (isshowchattime) {
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }

        // 头像
        final ImageView imageView = (ImageView) localView.findViewById(R.id.iv_user);
        TextView tv_name = (TextView) localView.findViewById(R.id.tv_name);
        TextView tv_title = (TextView) localView.findViewById(R.id.tv_title);
        tv_name.setText(mdata.getName());
        DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
        // When a user's email matches the parsed mail, that user's alias replaces the sender name
        // and the user's photo becomes the avatar. With no match, or no photo URL, the default
        // drawable is used.
        final UserDbBean user = userDbBean.queryOne(this, UserDbBean.class, "email", mdata.getMail());
        if (user != null) {
            tv_name.setText(user.getUseralias());
            String userImgUrl = user.getHeadphoto();
            if (!TextUtils.isEmpty(userImgUrl)) {
                AsynImageLoader loader = new AsynImageLoader();
                // The cache file name is the MD5 of the image URL inside the AddressHeadImgs
                // directory, so the same URL always maps to the same file.
                String fileName = MD5Util.MD5(userImgUrl);
                String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                loader.loadImageAsyn(localpath, userImgUrl, new AsynImageLoader.ImageCallback() {
                    @Override
                    public void loadImage(String path, Bitmap bitmap) {
                        // The loaded bitmap gets rounded corners of radius 85 before it is shown.
                        Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(bitmap, 85f);
                        imageView.setImageBitmap(roundedCornerBitmap);
                    }
                });
            } else {
                imageView.setImageResource(R.drawable.mailcaht);
            }
        } else {
            imageView.setImageResource(R.drawable.mailcaht);
        }
        tv_title.setText(mdata.getTitle());

        final ImageView isunreadimageView = (ImageView) localView.findViewById(R.id.iv_isunread);
        // A MessageExpandDbBean with this message id and type 1 acts as the read marker; if one
        // exists, the unread dot is hidden.
        DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("mid", message.getId());
        where.put("type", 1);
        List<MessageExpandDbBean> messageExpandDbBean = meDbBean.queryForFieldValues(this, MessageExpandDbBean.class, where);
        if (messageExpandDbBean != null && messageExpandDbBean.size() > 0) {
            isunreadimageView.setVisibility(View.GONE);
        }

        localView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long click offers a single delete entry and returns true, which consumes the
                // press so the click listener does not fire as well.
                String[] contents = {"删除"};
                showMsgDialog(uuid, contents, message);
                return true;
            }
        });
        localView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking marks the row read: the dot is hidden and a type 1 marker with content
                // "true" is stored only when none exists, so repeated clicks add no duplicates.
                isunreadimageView.setVisibility(View.GONE);
                DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("mid", message.getId());
                where.put("type", 1);
                List<MessageExpandDbBean> messageExpandDbBean = meDbBean.queryForFieldValues(MailChatMessageActivity.this, MessageExpandDbBean.class, where);
                if (messageExpandDbBean == null || messageExpandDbBean.size() == 0) {
                    MessageExpandDbBean me = new MessageExpandDbBean();
                    me.setMid(message.getId());
                    me.setGroupid(message.getGroupid());
                    me.setType(1);
                    me.setContent("true");
                    meDbBean.create(MailChatMessageActivity.this, me);
                }

                DbHelper<AppMessageDbBean> appbean = new DbHelper<AppMessageDbBean>();
                List<AppMessageDbBean> appmessages = appbean.queryForEq(MailChatMessageActivity.this, AppMessageDbBean.class, "mid", message.getId());
                String androidurl = "";
                String html5url = "";
                String weburl = "";
                if (appmessages != null && appmessages.size() > 0) {
                    // App-message rows of type 1 give the Android URL and type 3 the HTML5 URL. If
                    // there are several rows of one type, the last one wins, and rows of other
                    // types are ignored.
                    for (AppMessageDbBean am : appmessages) {
                        switch (am.getType()) {
                            case 1:
                                androidurl = am.getUrl();
                                break;
                            case 3:
                                html5url = am.getUrl();
                                break;
                        }
                    }
                }
                // With no URL the message is only a notice, so a toast is shown and nothing is
                // opened.
                if (TextUtils.isEmpty(androidurl) && TextUtils.isEmpty(html5url) && TextUtils.isEmpty(weburl)) {
                    T.showLong(MailChatMessageActivity.this, "提示消息，无需处理");
                } else {
                    // Target 0 means the Android URL is used and 1 means the HTML5 URL; the URL
                    // passed on is picked in the same order.
                    int target = 0;
                    if (!TextUtils.isEmpty(androidurl)) {
                        target = 0;
                    } else {
                        target = 1;
                    }
                    String s = !TextUtils.isEmpty(androidurl) ? androidurl : !TextUtils.isEmpty(html5url) ? html5url : weburl;
                    // Nothing opens when no app matched the code taken from the group id.
                    if (app != null) {
                        OpenAppUtil.OpenApp(MailChatMessageActivity.this, app.getAppid(), target, app.getAppname(), app.getPackagename(), app.getVersion(), app.getDownloadurl(), s);
                    }
                }

            }
        });
        // This UUID tag is what showMsgDialog uses to find the row and hide it.
        localView.setTag(uuid);
        return localView;
    }

    /**
     * Decides whether a row added at the bottom shows its time. The first call (lastBeginChatTime
     * 0) opens a 15-minute window at the row's time and also sets the top window if that is still
     * unset. A row inside [begin, begin + 15 min] returns false; any other row opens a new window
     * at its own time and returns true. Example: 10:00 shows, 10:12 hides, 10:20 shows and moves
     * the window to 10:20–10:35. Any asc other than 0 returns false.
     */
    private boolean isShowChatTime(long chatTime, int asc) {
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
            } else if (lastBeginChatTime <= chatTime && lastEndChatTime >= chatTime) {
                // 仍在当前时间段内，不显示时间
            } else {
                lastBeginChatTime = chatTime;
                lastEndChatTime = lastBeginChatTime + jgChatTime;
                isshowchattime = true;
            }
        }

        return isshowchattime;
    }

    /**
     * 显示char对象的操作
     *
     * @param uuid
     * @param contents
     * @param msg
     */
    private void showMsgDialog(final String uuid, final String[] contents, final MessageDbBean msg) {

        // The list dialog opens only for a non-null message. Choosing delete removes stored data
        // only for ids above 0, but it hides the row found by its UUID tag and shows a toast in
        // every case. An exception inside the handler is caught and ignored, and the steps after
        // it do not run.
        if (msg != null) {
            AlertListDialogHelper.showDialog(this, contents, new AlertListDialogHelper.OnItemClickListener() {
                @Override
                public void OnItemClick(int clickposition) {
                    try {
                        switch (contents[clickposition]) {
                            case "删除":
                                // 删除
                                if (msg.getId() > 0) {
                                    deletemsg(msg);
                                }
                                main_chatlog_Layout.findViewWithTag(uuid).setVisibility(View.GONE);
                                T.showLong(MailChatMessageActivity.this, "已删除");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Removes the message, then its app-message and expand rows by message id. It then rebuilds
     * the group's last-message summary and notifies the group listeners.
     */
    private void deletemsg(MessageDbBean msg) {
        DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
        messagebean.remove(MailChatMessageActivity.this, msg);

        MessageDbHelper messagedb = new MessageDbHelper();
        messagedb.deleteAppMessage(MailChatMessageActivity.this, msg.getId());
        messagedb.deleteMessageExpand(MailChatMessageActivity.this, msg.getId());

        // Reads the same first page the screen loads, limited to one row, to find the message that
        // now stands for the group. If none is left, the summary is reset to id 0, empty content,
        // content type 1 and an empty time.
        List<MessageDbBean> messages = messagedb.queryForPageSize(MailChatMessageActivity.this, groupid, 0, 1);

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
        groupbean.update(MailChatMessageActivity.this, group);

        // Group listeners are told only after the updated summary has been saved.
        groupChange(group.getGroupid());
    }

    /**
     * 通知群组变化
     */

    private void groupChange(String groupid) {
        // 更新消息的监听
        SaaSApplication.getInstance();
        // Every registered GroupEventHandler is told about the change; a null or empty list means
        // there is no one to notify.
        ArrayList<GroupEventHandler> groupList = SaaSApplication.groupEventHandlerUtil.events;
        if (groupList != null && groupList.size() > 0) {
            for (GroupEventHandler handler : groupList) {
                handler.onGroupChange(groupid);
            }
        }
    }

    /**
     * Returns the first app whose appcode matches, or null when none does; the click handler
     * checks for null before opening anything.
     */
    private AppDbBean getApp(String code) {
        AppDbBean appdbbean = null;

        DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean>();
        List<AppDbBean> apps = appbean.queryForEq(this, AppDbBean.class, "appcode", code);
        if (apps != null && apps.size() > 0) {
            appdbbean = apps.get(0);
        }
        return appdbbean;

    }
}
