/*
 * Drives a subscription-account conversation screen. Message rows stored for one group are read
 * ten at a time by getMessageData, turned into views by getMsgView and stacked in a LinearLayout
 * inside a ScrollView, while a pull gesture loads more pages through handlerChart. The bottom grid
 * lists the subscription's top-level menus, cached in shared preferences and refreshed from the
 * server, and opens popups of child menus; a toggle swaps it for a text box with an emoji pager.
 * Typed text is posted to the server and saved locally only on success, and images, GIFs and voice
 * clips are downloaded and cached per group.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.MessageBean;
import com.zalletia.saas.bean.PicItem;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;
import com.zalletia.saas.handler.ChatEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.ChatEmoji;
import com.zalletia.saas.remote.dtos.Content;
import com.zalletia.saas.remote.dtos.Material;
import com.zalletia.saas.remote.dtos.Menu;
import com.zalletia.saas.remote.dtos.MenuRequest;
import com.zalletia.saas.remote.dtos.Menus;
import com.zalletia.saas.remote.dtos.MessagesendRequest;
import com.zalletia.saas.remote.dtos.MessagesendResponseDto;
import com.zalletia.saas.remote.dtos.Subscription;
import com.zalletia.saas.remote.dtos.Synchronizemessage;
import com.zalletia.saas.saasutil.LoadGroupUtil;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.AsynImageLoader.ImageCallback;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.BitmapUtils;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.CommonTitleBar.OnImageViewInitListener;
import com.zalletia.saas.util.CommonTitleBar.OnRightButtonClickListener;
import com.zalletia.saas.util.FaceAdapter;
import com.zalletia.saas.util.FaceConversionUtil;
import com.zalletia.saas.util.FileUtil;
import com.zalletia.saas.util.InputMethodManagerUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.zalletia.saas.util.ThreadHandlerHelper.ThreadHandlerListener;
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.util.ViewPagerAdapter;
import com.zalletia.saas.util.WeChatImageClippingHelper;
import com.zalletia.saas.view.RefreshableView;
import com.zalletia.saas.view.RefreshableView.RefreshListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 公共服务号消息页面：展示服务号消息、服务号菜单，并可发送文本消息
 */
public class PublicNewsActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener, ChatEventHandler {

    /**
     * Grid of top-level subscription menus, one column per menu. onClick swaps it with the chat
     * input bar, and its own item listener in onCreate opens child-menu popups or runs a menu's
     * action.
     */
    private GridView gridView;
    /**
     * Input bar with the text box, emoji button and send button; it is visible only while canChat
     * is true, in place of the menu grid.
     */
    private LinearLayout chat;
    /**
     * Toggle between the menu grid and the input bar; its background is icon_panel while the grid
     * is up and icon_meun while the input bar is up.
     */
    private ImageView iv;
    /**
     * Voice icon of the clip palyAudio last started. A later tap compares against it by reference
     * to detect a second tap on the same clip, and resets its resting image when a different clip
     * takes over.
     */
    ImageView currentPalyView;
    /**
     * Frame animation on the playing voice icon. palyAudio replaces it on every play with the left
     * or right variant, and it is stopped on completion, when a tap stops playback, and by the
     * bubble click listener before each new play.
     */
    private AnimationDrawable anim;
    /**
     * Column holding one child view per message row; rows are appended at its end and found again
     * later by their uuid tag.
     */
    private LinearLayout main_chatlog_Layout;
    /**
     * Scroll container around the row column; every fullScroll(FOCUS_DOWN) in this class targets
     * it.
     */
    private ScrollView main_chatlog_scrollview;
    /**
     * Text box for outgoing messages; emoji spans are appended to it and its text changes drive
     * the send button's visibility.
     */
    private EditText sendmessagetext;
    /**
     * Emoji panel; starts hidden, toggled by the emoji button, and hidden again by a tap on the
     * text box or a switch back to the menu grid.
     */
    private RelativeLayout main_chat_facechoose_panel;
    /**
     * Pager of emoji grids built by Init_viewPager and wired by Init_Data.
     */
    private ViewPager vp_face;
    /**
     * Each inner list backs one grid page of the pager, so the number of lists decides how many
     * emoji pages exist.
     */
    private List<List<ChatEmoji>> emojis;// 表情列表
    private Button emoticonicon;
    /**
     * faceAdapters[k] backs pager page k + 1, because page 0 is blank; onItemClick therefore looks
     * adapters up by current, not by pager index.
     */
    private ArrayList<FaceAdapter> faceAdapters;// 表情适配器
    /**
     * Pager pages: a blank view, one grid per emoji list, then another blank view.
     */
    private ArrayList<View> pageViews;// gridview
    private LinearLayout layout_point;// 表情焦点
    /**
     * One dot per entry in pageViews, including the dots of the two blank end pages, which stay
     * hidden.
     */
    private ArrayList<ImageView> pointViews;// 存放引导点
    /**
     * Index into faceAdapters of the visible emoji page, kept as pager index minus 1; 0 matches
     * the pager's starting page 1.
     */
    private int current = 0;
    /**
     * Shown only while the text box holds text, through the TextWatcher set up in onCreate.
     */
    private Button sendbutton;
    /**
     * Decoded once in initView; setMsgImg frames image thumbnails with bgbaseright for the user's
     * own messages and bgbaseleft for everyone else's.
     */
    private Bitmap bgbaseleft;// 左边背景图片
    private Bitmap bgbaseright;// 右边背景图片
    /**
     * Taken from the intent extra or, when absent, built in onCreate; it scopes every database
     * query and, through its MD5, names the per-group cache folders.
     */
    private String groupid;// 聊天组id
    /**
     * Pull-to-refresh container; its listener posts to handlerChart, which must call finishRefresh
     * to close the indicator.
     */
    private RefreshableView mRefreshableView;
    /**
     * Group row for this conversation, reloaded before each unread-count reset.
     */
    private GroupDbBean group;// 保存组对象
    /**
     * Cursor for paging: getMessageData sets it to the id of the last row of the latest page and
     * passes it back on the next call; an empty page leaves it unchanged.
     */
    private int maxmid = 0;// 聊天中本地存储的最大消息id
    /**
     * Rows requested per page.
     */
    private int pagenumber = 10;// 默认拉取条数
    /**
     * True when the most recent getMessageData call returned rows. handlerChart fetches another
     * page only while it is true, so one empty fetch stops all later pull loads.
     */
    private boolean hasnextpage = false;
    /**
     * 15 × 60 × 1000 = 900000 ms; both time windows below are this wide.
     */
    private long jgChatTime = 15 * 60 * 1000;// 两次显示发送时间的间隔值
    /**
     * Start of the window isShowChatTime uses for rows appended at the bottom; 0 means no row has
     * been timed yet.
     */
    private long lastBeginChatTime = 0;// 这一次显示发送时间的开始值
    /**
     * Evaluated at construction as 0 + 900000 = 900000; isShowChatTime recomputes it whenever the
     * window moves.
     */
    private long lastEndChatTime = lastBeginChatTime + jgChatTime;// 这一次显示发送时间的结束值
    /**
     * End of the window handlerChart uses while laying out a fetched page. It is 0 until
     * isShowChatTime seeds it from the first timed row.
     */
    private long agoEndChatTime = 0;// 上一次（即在它之前的一次）显示发送时间的结束值
    /**
     * Evaluated at construction as 0 − 900000 = −900000; reseeded together with agoEndChatTime.
     */
    private long agoBeginChatTime = agoEndChatTime - jgChatTime;// 上一次（即在它之前的一次）显示发送时间的开始值
    /**
     * 本地sqlite操作对象
     */
    DbHelper<GroupDbBean> groupbean = null;
    /**
     * Handler created on the main thread with the activity; it runs the 100 ms delayed scrolls to
     * the bottom.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared async client for image and voice downloads. The false, 80 and 443 arguments are the
     * loopj options for keeping SSL certificate checks and the HTTP and HTTPS ports.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
    /**
     * Kept as a decimal string; getkeywordMessage parses it, subtracts 1 and stores it back, so
     * ids given to keyword replies count down from the stored value.
     */
    private String messageid = "0";
    /**
     * Read from shared preferences under "subscriptions". onCreate and every send re-read it, and
     * the menu callback writes it back with fresh menus.
     */
    Subscription subscription;
    /**
     * Screen density factor; multiplies every dp size in this class, e.g. 44 dp becomes 88 px at
     * density 2.
     */
    float density;
    /**
     * Screen size in pixels, read in onCreate; setMsgImg2 and setMsgImg3 read the display width
     * again on their own.
     */
    int width;
    int height;
    /**
     * Serialises outgoing message bodies and keyword replies, and parses each stored body into
     * Content in getMsgView.
     */
    Gson gson;
    /**
     * Preference store for the local id counter kept in messageid.
     */
    SharedPreferencesUtils prefs;
    WindowManager wm;
    /**
     * 拉取更多聊天记录的处理器
     */
    Handler handlerChart = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRefreshableView.finishRefresh();
            if (hasnextpage)// 有下一页数据
            {
                // Page loading and view building run inside the ThreadHandlerHelper callback once
                // what is 1, the same pattern initData and the image helpers use.
                ThreadHandlerHelper.ThreadHandler(PublicNewsActivity.this, 1, new ThreadHandlerListener() {
                    @Override
                    public void handlerMessageCallback(Message androidmsg) {
                        if (androidmsg.what == 1) {
                            // getMessageData appends to the shared messagelist and moves maxmid
                            // on, so only the part added by this call is walked below.
                            int loadedsize = PublicNewsActivity.this.messagelist == null ? 0
                                    : PublicNewsActivity.this.messagelist.size();
                            List<MessageDbBean> messagelist = getMessageData(groupid,
                                    maxmid, pagenumber);
                            // Worked numbers: with 10 rows already in messagelist and 10 more
                            // returned, loadedsize is 10 and the sublist covers indexes 10 to 19
                            // of the 20-row list.
                            messagelist = messagelist.subList(loadedsize, messagelist.size());
                            if (messagelist != null
                                    && messagelist.size() > 0)// 有需要加载的数据
                            {
                                // Starts true so the first row visited, the last of the page,
                                // seeds the time window. The flag carries over between iterations:
                                // after a row hides its time, the next row keeps the old window
                                // instead of seeding a new one.
                                boolean isshowchattime = true;// 是否显示发送时间
                                // Walks the page from its end toward its start. Trace with rows m0
                                // 9:50, m1 9:55, m2 10:20: m2 seeds [10:05, 10:20] and m1 lies
                                // outside, so m2 shows; m1 seeds [9:40, 9:55] and m0 lies inside,
                                // so m1 is hidden; the flag is now false, so m0 keeps that window,
                                // falls inside it, has no earlier row and shows.
                                for (int i = messagelist.size() - 1; i >= 0; i--) {
                                    MessageDbBean msg = messagelist.get(i);
                                    // 处理聊天时间显示
                                    MessageDbBean agomsg = null;
                                    // Index i − 1 is the row just before this one in the page; the
                                    // first row (i = 0) has none, so the neighbour test below
                                    // never applies to it.
                                    if (i >= 1)// 取出该消息之前的一条消息
                                        agomsg = messagelist.get(i - 1);
                                    if (isshowchattime) {
                                        // Only while the flag is true does a row with a send time
                                        // move the window so that it ends at the row's own time; a
                                        // row without a send time leaves the window as it was.
                                        if (!TextUtils.isEmpty(messagelist
                                                .get(i).getSendtime())) {
                                            agoEndChatTime = TimeUtil
                                                    .getDateTime(
                                                            messagelist.get(i)
                                                                    .getSendtime())
                                                    .getTime();
                                            agoBeginChatTime = agoEndChatTime
                                                    - jgChatTime;// 上一次（即在它之前的一次）显示发送时间的开始值
                                        }
                                    }
                                    // 判断该消息是否需要显示消息发送时间
                                    if (!TextUtils.isEmpty(msg.getSendtime())) {
                                        long chatTime = TimeUtil.getDateTime(
                                                msg.getSendtime()).getTime();
                                        // 当前消息在显示发送时间的范围内时先标记为显示
                                        if (agoBeginChatTime <= chatTime
                                                && agoEndChatTime >= chatTime) {
                                            // Inclusive on both ends: a row exactly 900000 ms
                                            // before the window end still counts as inside and
                                            // turns the flag back on.
                                            isshowchattime = true;
                                        }
                                        // 再判断上一条消息是否也在该范围内
                                        // 在范围内则隐藏当前消息的发送时间
                                        if (isshowchattime && agomsg != null
                                                && !TextUtils.isEmpty(agomsg.getSendtime())) {
                                            // When the earlier neighbour also falls inside the
                                            // window, this row's time label is hidden, and the
                                            // false flag carries into the next iteration.
                                            long agechatTime = TimeUtil.getDateTime(agomsg.getSendtime()).getTime();
                                            if (agoBeginChatTime <= agechatTime
                                                    && agoEndChatTime >= agechatTime) {
                                                isshowchattime = false;// 重置消息是否显示发送时间标记
                                            }
                                        }
                                    }

                                    // addView without an index appends, so every view of the
                                    // fetched page lands after all rows already shown, in the
                                    // order the loop visits them: the page's last row first.
                                    main_chatlog_Layout.addView(getMsgView(UUID.randomUUID().toString(), msg,
                                            isshowchattime));
                                }
                            }
                        }
                    }
                });
            } else {
                // Reached when the previous fetch returned no rows; the indicator was already
                // closed above.
                Log.i("BaseActivity", "没有下一页数据");
            }

        }
    };


    /**
     * 这个播放器控件，用来播放本地语音文件
     */
    MediaPlayer mp = new MediaPlayer();
    /**
     * Created and held by acquireWakeLock only while a clip plays; releaseWakeLock drops it and
     * clears the field so the next acquire builds a new lock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Voice icons of other people's clips with no read record, in the order getMsgView built them;
     * palyAudio removes an icon once it is played and uses the icon's old index to start the next
     * one on completion.
     */
    private ArrayList<ImageView> unPalys = new ArrayList<ImageView>();

    /**
     * Plays the clip behind a voice icon, or stops it when the same icon is tapped again while
     * playing. An unread clip is first marked read in the database and taken out of unPalys; then
     * the file path tagged on the icon is checked, any playing clip is stopped, the icon gets its
     * animation and mp plays the file. The screen wake lock is dropped on completion, on an empty
     * path, and on a tap that stops the same clip.
     */
    private void palyAudio(final ImageView log_audio,
                           final OnCompletionListener callback) {
        final int postion;
        // Drops any lock left from an earlier call before taking a new one, because
        // acquireWakeLock does nothing while the field is non-null.
        releaseWakeLock();
        acquireWakeLock();
        if (unPalys.contains(log_audio)) {
            // Linear search for the icon's index before it is removed below; after removal, that
            // index points at the unread clip that followed it.
            int found = -1;
            for (int i = 0; i < unPalys.size(); i++) {
                if (unPalys.get(i).equals(log_audio)) {
                    found = i;
                }
            }
            postion = found;
            ImageView unread = (ImageView) log_audio
                    .getTag(R.id.tag_chat_msg_audio_unPalyUnReadTag);
            unread.setVisibility(View.GONE);
            // The unread dot's plain tag holds the message id, stored by getMsgView as an Integer
            // and read back here through its string form.
            int mid = Integer.valueOf(unread.getTag().toString());
            DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("mid", mid);
            where.put("type", 1);
            // A row with this mid and type 1 is what getMsgView checks to treat a clip as read, so
            // one with content "true" is created unless it already exists.
            List<MessageExpandDbBean> messageExpandDbBean = meDbBean.queryForFieldValues(
                    PublicNewsActivity.this, MessageExpandDbBean.class, where);
            if (messageExpandDbBean == null || messageExpandDbBean.size() == 0) {
                MessageExpandDbBean me = new MessageExpandDbBean();
                me.setMid(mid);
                me.setGroupid(groupid);
                me.setType(1);
                me.setContent("true");
                meDbBean.create(PublicNewsActivity.this, me);
            }
            unPalys.remove(log_audio);
        } else {
            // −1 turns off the chain to the next unread clip in the completion listener, so a clip
            // that was already read plays on its own.
            postion = -1;
        }

        // The local path tag is set in getMsgView only once a file exists on disk. A missing or
        // empty path means nothing can be played, so the wake lock taken above is released again.
        Object localTag = log_audio.getTag(R.id.tag_chat_msg_audio_unPalyLocalTag);
        final String loacl = localTag == null ? "" : localTag.toString();
        if (TextUtils.isEmpty(loacl)) {
            releaseWakeLock();
            return;
        }
        File file = new File(loacl);
        // Set by getMsgView to "me" for the user's own clips and "other" for the rest; it picks
        // both the animation and the resting icon.
        final String me = log_audio.getTag(R.id.tag_chat_msg_audio_isself).toString();
        // A clip is already playing: mp and the animation stop, and both the tapped icon and
        // currentPalyView get their resting image. If the tap is on that same icon, the method
        // ends here, so a second tap works as stop.
        if (isPalying) {
            mp.stop();
            anim.stop();
            if (me.equals("me")) {
                log_audio.setBackgroundResource(R.drawable.chatting_voice_left);
            } else {
                log_audio.setBackgroundResource(R.drawable.chatting_voice_right3);
            }
            isPalying = false;
            if (log_audio == currentPalyView) {
                releaseWakeLock();
                return;
            }
            if (currentPalyView.getTag(R.id.tag_chat_msg_audio_isself).toString().equals("me")) {
                currentPalyView
                        .setBackgroundResource(R.drawable.chatting_voice_left);
            } else {
                currentPalyView
                        .setBackgroundResource(R.drawable.chatting_voice_right3);
            }
        }

        // A fresh AnimationDrawable is loaded for each play: the left-hand frames for "me" clips
        // and the right-hand frames for the rest.
        if (me.equals("me")) {
            anim = (AnimationDrawable) getResources().getDrawable(
                    R.anim.chatting_voice_left);
        } else {
            anim = (AnimationDrawable) getResources().getDrawable(
                    R.anim.chatting_voice_right);
        }
        log_audio.setBackgroundDrawable(anim);
        anim.start();
        // isFile is false for a clip whose cached file was removed after getMsgView tagged its
        // path; that case only shows a toast.
        if (file != null && file.isFile()) {
            currentPalyView = log_audio;
            // Set before starting, so when this clip ends it resets this icon, runs the optional
            // callback, moves on to the next unread clip and releases the wake lock.
            mp.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        isPalying = false;
                        anim.stop();
                        if (me.equals("me")) {
                            log_audio
                                    .setBackgroundResource(R.drawable.chatting_voice_left);
                        } else {
                            log_audio
                                    .setBackgroundResource(R.drawable.chatting_voice_right3);
                        }
                        if (callback != null) {
                            callback.onCompletion(mp);
                        }
                        // postion was taken before removal, so it now points at the clip that
                        // followed. Example: unPalys A, B, C with B tapped gives postion 1, the
                        // list becomes A, C, and completion plays C. If B was last, get throws,
                        // the surrounding catch absorbs the error and finally still releases the
                        // wake lock.
                        if (!unPalys.isEmpty() && postion != -1) {
                            palyAudio(unPalys.get(postion), null);
                        }
                    } catch (Exception e) {
                    } finally {
                        releaseWakeLock();
                    }
                }
            });
            try {
                // reset returns mp to its idle state so setDataSource is accepted whatever it held
                // before; prepare runs synchronously, and isPalying becomes true only after start
                // succeeds.
                mp.reset();
                mp.setDataSource(file.getPath());
                mp.prepare();
                mp.start();
                isPalying = true;
            } catch (Exception e) {
                // A playback error shows a toast with the exception message and leaves isPalying
                // false.
                T.showLong(PublicNewsActivity.this, "播放语音出错："
                        + e.getMessage());
                Log.i("test", "播放语音出错：" + e.getMessage());
            }
        } else {
            T.showLong(PublicNewsActivity.this, "播放语音出错：文件已删除");
        }
    }

    /**
     * Creates the lock only when the field is null, so repeated calls hold at most one.
     * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and ON_AFTER_RELEASE lets it
     * stay on a little longer after release.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Clears the field after release so the next acquireWakeLock builds a fresh lock. A lock that
     * exists but is not held stays in the field, and acquireWakeLock then skips making a new one.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 是否正在播放
     */
    boolean isPalying = false;

    /**
     * Lays out the rows loaded so far and clears the group's unread count. The callback fetches
     * one more page, which getMessageData appends to messagelist, then walks the whole returned
     * list from its end to its start, timing each row with isShowChatTime in that order.
     */
    private void initData() {
        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerListener() {
            @Override
            public void handlerMessageCallback(Message androidmsg) {
                if (androidmsg.what == 1) {
                    List<MessageDbBean> messagelist = getMessageData(
                            groupid, maxmid, pagenumber);
                    // i runs forward but reads index size − i − 1, so with 20 rows the visits go
                    // 19, 18, … 0.
                    for (int i = 0; i < messagelist.size(); i++) {
                        MessageDbBean msg = messagelist
                                .get(messagelist.size() - i - 1);
                        // 判断该消息是否需要显示消息发送时间
                        boolean isshowchattime = false;
                        if (!TextUtils.isEmpty(msg.getSendtime())) {
                            long chatTime = TimeUtil.getDateTime(
                                    msg.getSendtime()).getTime();
                            // Only isdirection 0 can produce true.
                            isshowchattime = isShowChatTime(chatTime, 0);
                        }
                        setChatMsg(UUID.randomUUID().toString(), msg,
                                isshowchattime);
                    }
                }
            }
        });
        // 清空组的未读消息数
        groupbean = new DbHelper<GroupDbBean>();
        // The unread count is set to zero only when the group row exists; a group not yet in the
        // table is left alone.
        group = groupbean.queryOne(PublicNewsActivity.this,
                GroupDbBean.class, "groupid", groupid);
        if (group != null) {
            group.setUnreadnumber(0);
            groupbean.update(PublicNewsActivity.this,
                    group);
            group.setUnreadnumber(0);
            groupbean.update(PublicNewsActivity.this,
                    group);
        }

    }

    /**
     * Adds one row view built by getMsgView, then scrolls to the bottom; both are posted through
     * runOnUiThread, so callers may be on any thread.
     */
    private void setChatMsg(final String uuid, final MessageDbBean msg,
                            final boolean isshowchattime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main_chatlog_Layout.addView(
                        getMsgView(uuid, msg, isshowchattime));
                scrollToBottom();
            }
        });
    }

    /**
     * Two steps: a posted scrollTo by content height minus viewport height, then fullScroll 100 ms
     * later. Example: 2400 px of rows in a 1600 px viewport gives offset 800; a shorter column
     * gives a negative value, clamped to 0. Posting lets pending layout finish first, so
     * getMeasuredHeight includes rows just added.
     */
    private void scrollToBottom() {
        Handler mHandlers = new Handler();
        mHandlers.post(new Runnable() {
            @Override
            public void run() {
                if (main_chatlog_scrollview != null
                        && main_chatlog_Layout != null) {
                    int offset = main_chatlog_Layout.getMeasuredHeight()
                            - main_chatlog_scrollview.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    }
                    main_chatlog_scrollview.scrollTo(0, offset);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            main_chatlog_scrollview
                                    .fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * @param chatTime    当前消息的发送时间
     * @param isdirection 为0时才判断是否显示，其他值一律不显示
     * @return 返回是否要显示当前消息的发送时间
     */
    private boolean isShowChatTime(long chatTime, int isdirection) {
        // Decides whether a row appended at the bottom shows its time, using one 900000 ms window
        // that starts at the last shown time. Example: rows at 10:00, 10:10 and 10:20 give true
        // (window 10:00–10:15), false (inside), then true with the window moved to 10:20–10:35.
        boolean isshowchattime = false;
        if (isdirection == 0) {
            // A zero start means nothing has been timed yet. This branch always returns true, and
            // while agoEndChatTime is still 0 it also seeds the pull window from the same time.
            if (lastBeginChatTime == 0)// 第一个消息
            {
                if (agoEndChatTime == 0) {
                    agoEndChatTime = chatTime;
                    agoBeginChatTime = agoEndChatTime - jgChatTime;
                }
                lastBeginChatTime = chatTime;
                lastEndChatTime = lastBeginChatTime + jgChatTime;
                isshowchattime = true;
            } else if (lastBeginChatTime <= chatTime && lastEndChatTime >= chatTime) {
                // Inclusive check: a row exactly 15 minutes after the shown one is still inside
                // and stays hidden; 10:00 shown makes 10:15:00 hidden and 10:15:01 shown.
                isshowchattime = false;
            } else {
                // Outside the window, including any time earlier than its start: the window
                // restarts at this row and its time is shown.
                lastBeginChatTime = chatTime;
                lastEndChatTime = lastBeginChatTime + jgChatTime;
                isshowchattime = true;
            }
        }

        return isshowchattime;
    }

    /**
     * Every row fetched so far by getMessageData, in fetch order. It only grows, and handlerChart
     * reads its size before a fetch to find the new part.
     */
    List<MessageDbBean> messagelist;// 聊天消息集合

    /**
     * 获取本地数据库中的消息记录
     */
    private List<MessageDbBean> getMessageData(String groupid,
                                               int maxid, int number) {
        // 分页获取本地消息记录
        MessageDbHelper messagedb = new MessageDbHelper();
        // queryForPageSize receives the group id, the current cursor and the page size. Each
        // returned row is appended to the shared list, and the whole list is returned rather than
        // just this page, so callers that want one page must cut it out themselves.
        List<MessageDbBean> messages = messagedb.queryForPageSize(this, groupid, maxid, number);
        if (messagelist == null) {
            messagelist = new ArrayList<MessageDbBean>();
        }
        if (messages != null && messages.size() > 0) {
            // The cursor moves to the id of the page's last row; an empty page leaves it where it
            // was and only clears hasnextpage.
            maxmid = messages.get(messages.size() - 1).getId();
            for (int i = 0; i < messages.size(); i++) {
                Log.i("test", "messages===================" + messages.get(i).getContent());
                messagelist.add(messages.get(i));
            }
            hasnextpage = true;
        } else {
            hasnextpage = false;
        }
        return messagelist;
    }

    /**
     * Binds the views of activity_public_news, so it must run after onCreate sets that layout. It
     * also wires the pull listener and the click listeners, and decodes the two bubble frame
     * bitmaps.
     */
    private void initView() {
        main_chatlog_Layout = (LinearLayout) findViewById(R.id.public_message);
        main_chatlog_scrollview = (ScrollView) findViewById(R.id.activity_main_chatlog_scrollview);
        mRefreshableView = (RefreshableView) findViewById(R.id.activity_message_app_refresh_root);
        mRefreshableView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                // Waits 500 ms before handlerChart loads a page; the what value 1 carries no data,
                // since handleMessage does not read it.
                handlerChart.sendEmptyMessageDelayed(1, 500);
            }
        });
        sendmessagetext = (EditText) findViewById(R.id.et_sendmessage);
        sendmessagetext.setOnClickListener(this);

        main_chat_facechoose_panel = (RelativeLayout) findViewById(R.id.activity_main_facechoose_panel);
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        emoticonicon = (Button) findViewById(R.id.btn_emoticonicon);
        emoticonicon.setOnClickListener(this);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        sendbutton = (Button) findViewById(R.id.btn_send);
        chat = (LinearLayout) findViewById(R.id.chat);
        iv = (ImageView) findViewById(R.id.iv);
        iv.setOnClickListener(this);
        sendbutton.setOnClickListener(this);

        // Starts with the grid shown, matching canChat false.
        iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_panel));
        gridView = (GridView) findViewById(R.id.gv);
        bgbaseleft = BitmapFactory.decodeResource(getResources(),
                R.drawable.chat_left);
        bgbaseright = BitmapFactory.decodeResource(getResources(),
                R.drawable.chat_right_img);
    }

    /**
     * False while the menu grid is shown, true while the input bar is shown; flipped only by taps
     * on iv.
     */
    private Boolean canChat = false;

    /**
     * Dispatches by view id to the emoji button, the text box, the grid/input toggle and the send
     * button; any other id has no effect.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_emoticonicon) {// 表情
            // Hides the soft keyboard before toggling the emoji panel between shown and gone.
            InputMethodManagerUtil.hide(getBaseContext(), sendmessagetext);
            if (main_chat_facechoose_panel.getVisibility() == View.GONE) {
                main_chat_facechoose_panel.setVisibility(View.VISIBLE);
            } else {
                main_chat_facechoose_panel.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.et_sendmessage) {// 点击输入框时隐藏表情面板
            main_chat_facechoose_panel.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv) {
            // Going back to the grid also closes the emoji panel; going to the input bar leaves
            // the panel as it was.
            if (canChat) {
                canChat = false;
                chat.setVisibility(View.GONE);
                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_panel));
                gridView.setVisibility(View.VISIBLE);
                main_chat_facechoose_panel.setVisibility(View.GONE);
            } else {
                canChat = true;
                chat.setVisibility(View.VISIBLE);
                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_meun));
                gridView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.btn_send) {//发送文本消息
            // The subscription is re-read from preferences on every send; if none is stored, the
            // tap does nothing and the text stays in the box.
            subscription = getSharedPreferences().getObject("subscriptions", null);
            if (subscription != null) {
                SendContent content = new SendContent();
                // Sender is the current user and receiver the subscription id. Type 1 is the value
                // getMsgView renders as text, and the message is the box content as typed.
                content.setSid(getCurrent().getUserid());
                content.setRid(subscription.getSubscriptionid());
                content.setType(1);
                String s = sendmessagetext.getText().toString();
                content.setMessage(s);

                final MessagesendRequest messagesendRequest = new MessagesendRequest();
                // The request body and the stored row share this same JSON, so a saved row later
                // renders through getMsgView's text case.
                String body = gson.toJson(content);
                messagesendRequest.setContent(body);
                // Clearing the box fires the TextWatcher, which hides the send button again.
                sendmessagetext.setText("");
                // 显示发送内容
                long chatTime = TimeUtil
                        .getDateTime(
                                TimeUtil.getTime(new Date(),
                                        "yyyy-MM-dd HH:mm:ss")).getTime();
                // The current time is formatted as yyyy-MM-dd HH:mm:ss and parsed back, dropping
                // milliseconds: 10:00:00.750 becomes 10:00:00.000, the same precision stored rows
                // carry.
                boolean isshowchattime = isShowChatTime(chatTime, 0);
                // The row is inflated here from the user's own layout instead of through
                // getMsgView; no database row exists for it until the server accepts the message.
                final View view = getLayoutInflater().inflate(R.layout.activity_chat_item, main_chatlog_Layout, false);
                final TextView msg_text = (TextView) view.findViewById(R.id.chat_msg_text);
                TextView chat_msg_sendtime = (TextView) view.findViewById(R.id.chat_msg_sendtime);
                if (isshowchattime) {
                    String timeString = TimeUtil.getChatTime(chatTime);
                    chat_msg_sendtime.setText(timeString);
                    chat_msg_sendtime.setVisibility(View.VISIBLE);
                }
                // Emoji codes in the text become image spans, with 40 and the screen density
                // passed as sizing arguments.
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(getBaseContext(), content.getMessage(), 40, density);
                msg_text.setText(spannableString);
                msg_text.setVisibility(View.VISIBLE);
                final String uuid = UUID.randomUUID().toString();
                // The random uuid tag is how changeMsgViewSendErrorResult finds this row again if
                // the send fails.
                view.setTag(uuid);
                final ImageView msg_userhead = (ImageView) view.findViewById(R.id.chat_msg_userhead);
                // 设置本人头像
                if (!TextUtils.isEmpty(getCurrent().getImg())) {
                    // The avatar is cached under AddressHeadImgs with the MD5 of its URL as file
                    // name, and the loaded bitmap is drawn rounded with radius 85.
                    AsynImageLoader loader = new AsynImageLoader();
                    String fileName = MD5Util.MD5(getCurrent().getImg());
                    String localpath = SaaSApplication.getInstance()
                            .getMyFilesDir("AddressHeadImgs").getPath()
                            + "/" + fileName;
                    loader.loadImageAsyn(localpath,
                            getCurrent().getImg(),
                            new AsynImageLoader.ImageCallback() {
                                @Override
                                public void loadImage(String path, Bitmap bitmap) {
                                    Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(
                                            bitmap, 85f);
                                    msg_userhead.setImageBitmap(roundedCornerBitmap);
                                }
                            });
                    msg_userhead.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent detailintent = new Intent(PublicNewsActivity.this, LinkManDetailActivity.class);
                            detailintent.putExtra("userid", getCurrent().getUserid());
                            startActivity(detailintent);
                        }
                    });
                }
                // The row is shown right away, before the request runs, and scrolled into view
                // after 100 ms.
                main_chatlog_Layout.addView(view);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        main_chatlog_scrollview
                                .fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
                // 发送到服务器，成功后保存到本地，失败则显示重发按钮
                final MessageDbBean mb = new MessageDbBean();

                groupbean = new DbHelper<GroupDbBean>();
                // Used only in the success callback to store the sent row.
                final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                mb.setRid(subscription.getSubscriptionid());
                final String bodyString = gson.toJson(content);
                mb.setContent(bodyString);
                mb.setContenttype(1);
                Log.i("test", "groupid=============" + "public_" + subscription.getSubscriptionid());
                mb.setGroupid(groupid);
                mb.setType(9);
                mb.setSendid(getCurrent().getUserid() + "");
                mb.setSendtime(TimeUtil.getTime(new Date(),
                        "yyyy-MM-dd HH:mm:ss"));
                mb.setId(0);
                // The row is saved only when the server answers with result 1; a failed call or
                // any other result leaves the row on screen with its error icon and nothing
                // stored.
                SaaSClient.messagesend(this,
                        messagesendRequest, new HttpResponseHandler<MessagesendResponseDto>() {
                            @Override
                            public void onSuccess(MessagesendResponseDto result) {
                                if (result.getResult() == 1) {
                                    messagebean.create(PublicNewsActivity.this,
                                            mb);

                                    // 更新组的最新消息记录
                                    GroupDbBean group = LoadGroupUtil
                                            .getPublicGroup(
                                                    PublicNewsActivity.this,
                                                    getCurrent().getUserid(),
                                                    subscription.getSubscriptionid() + "", "", true);
                                    // The subscription's group row gets the sent text as its
                                    // latest content, a zero unread count, the current time as
                                    // modified time and the subscription alias as name, then is
                                    // written back.
                                    group.setImage("");
                                    group.setName(subscription.getSubscriptionalias());
                                    group.setUnreadnumber(0);
                                    group.setNewmid(1);
                                    group.setNewmcontent(content.getMessage());
                                    group.setNewmcontenttype(1);
                                    group.setModifiedtime(TimeUtil.getTime(
                                            new Date(), "yyyy-MM-dd HH:mm:ss"));
                                    group.setObjectid(getCurrent().getUserid() + "");
                                    group.setType(9);
                                    groupbean.update(PublicNewsActivity.this,
                                            group);
                                } else {
                                    // Any result other than 1 is treated the same as a network
                                    // failure.
                                    changeMsgViewSendErrorResult(uuid, false,
                                            mb);
                                }

                            }

                            @Override
                            public void onFailure(int code, String error) {
                                changeMsgViewSendErrorResult(uuid, false, mb);
                            }
                        });
            }
        }
    }

    /**
     * 改变消息视图发送是否有错的结果，显示对应的失败和loading
     *
     * @param uuid          消息视图的唯一id
     * @param isSendSuccess 消息发送成功了吗？
     */
    private void changeMsgViewSendErrorResult(String uuid,
                                              boolean isSendSuccess, final MessageDbBean msg) {
        // 取出消息视图
        View view = main_chatlog_Layout.findViewWithTag(uuid);
        // 取出重新发送按钮视图
        final ImageView failIcon = (ImageView) view
                .findViewById(R.id.chat_msg_error);
        // The row is found by the uuid set as its tag when it was shown; its error and loading
        // icons are then switched.
        final ImageView loadIcon = (ImageView) view
                .findViewById(R.id.chat_msg_loading);
        // Success hides both icons and scrolls; failure shows the error icon, and tapping it swaps
        // it for the loading icon and passes the same message and row to reSendMessage.
        if (isSendSuccess) {
            failIcon.setVisibility(View.GONE);
            loadIcon.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    main_chatlog_scrollview
                            .fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);
        } else {
            // 显示重发按钮
            failIcon.setVisibility(View.VISIBLE);
            loadIcon.setVisibility(View.GONE);
            failIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    failIcon.setVisibility(View.GONE);
                    loadIcon.setVisibility(View.VISIBLE);
                    reSendMessage(uuid, msg, view);
                }
            });
        }
    }

    private void reSendMessage(String uuid, final MessageDbBean msg,
                               final View currentView) {
    }

    /**
     * Chat event callback registered in onCreate; events for other groups are ignored. A positive
     * mid means the row is already stored and is read back by id; otherwise a row is built in
     * memory from the event's content, content type, sender and send time.
     */
    @Override
    public void onChatMessage(MessageBean message) {
        if (message.getGroupid().equals(groupid)) {
            MessageDbBean messageDbBean = new MessageDbBean();
            if (message.getMid() > 0) {
                DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                messageDbBean = messagebean.queryOne(
                        PublicNewsActivity.this, MessageDbBean.class, "id",
                        message.getMid());
            } else {
                messageDbBean.setContent(message.getContent());
                messageDbBean.setContenttype(message.getContenttype());
                messageDbBean.setSendid(message.getSendid());
                messageDbBean.setSendtime(message.getSendtime());
            }
            boolean isshowchattime = false;
            if (!TextUtils.isEmpty(message.getSendtime())) {
                long chatTime = TimeUtil.getDateTime(message.getSendtime())
                        .getTime();
                // Timed with the same bottom window as the initial rows, so a message within 15
                // minutes of the last shown time gets no label.
                isshowchattime = isShowChatTime(chatTime, 0);
            }
            setChatMsg(UUID.randomUUID().toString(), messageDbBean,
                    isshowchattime);
            // 清空组的未读消息数
            groupbean = new DbHelper<GroupDbBean>();
            // While this screen is registered, every message for the group sets the stored group
            // row's unread count back to zero.
            group = groupbean.queryOne(PublicNewsActivity.this,
                    GroupDbBean.class, "groupid", groupid);
            group.setUnreadnumber(0);
            groupbean.update(PublicNewsActivity.this,
                    group);
        }
    }

    /**
     * Only logs how many group ids arrived.
     */
    @Override
    public void onInitMessage(String[] groupids) {
        Log.i("test", "groupids===========" + groupids.length);
    }

    /**
     * Order matters here: the custom title is requested before any content view,
     * activity_public_news is set before initView looks up views, and the chat handler, emoji
     * pager and menus are wired before local rows are loaded and laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_CUSTOM_TITLE has to be requested before the first setContentView; setFeatureInt
        // then puts common_title into the title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.common_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        // Without a stored subscription, finish only schedules the close, so the rest of onCreate
        // still runs; the menu blocks below check subscription for null themselves.
        subscription = getSharedPreferences().getObject("subscriptions", null);
        if (subscription == null) {
            finish();
            Toast.makeText(PublicNewsActivity.this, "服务号未开通，请稍后在操作", Toast.LENGTH_LONG).show();
        } else {
            // The title bar shows the subscription alias and a 100 × 68 px image, and its right
            // button opens PublicShezhiActivity.
            CommonTitleBar.getTitleBar(this, subscription.getSubscriptionalias(), new OnImageViewInitListener() {
                @Override
                public void onImageViewInit(ImageView tv) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                    rl.width = 100;
                    rl.height = 68;
                    tv.setLayoutParams(rl);
                    tv.setImageResource(R.drawable.icon_personim);
                }
            }, new OnRightButtonClickListener() {
                @Override
                public void onRightButtonClick() {
                    Intent intent = new Intent(PublicNewsActivity.this, PublicShezhiActivity.class);
                    startActivity(intent);
                }
            }, null);
            // A groupid in the intent wins; otherwise the id is "public_" followed by the
            // subscription id and the user id, the same form getkeywordMessage gives its rows.
            groupid = getIntent().getStringExtra("groupid");
            if (TextUtils.isEmpty(groupid)) {
                groupid = "public_" + subscription.getSubscriptionid() + getCurrent().getUserid();
            }
        }
        // Replaces the content view with the conversation layout that initView and the menu code
        // read from.
        setContentView(R.layout.activity_public_news);
        wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        gson = new Gson();
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // Density is read once here and multiplied into every dp-based size in this class.
        density = dm.density;
        Log.i("test", "density=================" + density);
        prefs = new SharedPreferencesUtils(this);
        // Start value of the local id counter. getkeywordMessage later writes it back under the
        // same key.
        messageid = prefs.getValue("messageid", "0");

        // Top-level menus, and the children of the first, second and third of them. They are final
        // locals captured by both grid adapters and the click listener, so the server callback
        // refills them in place with clear and add instead of replacing them.
        final List<Menu> list = new ArrayList<Menu>();// 一级
        final List<Menu> list1 = new ArrayList<Menu>();// 二级
        final List<Menu> list2 = new ArrayList<Menu>();// 二级
        final List<Menu> list3 = new ArrayList<Menu>();// 二级
        if (subscription != null) {
            MenuRequest menuRequest = new MenuRequest();
            menuRequest.setSubscriptionid(subscription.getSubscriptionid());
            // Fetches the current menus for the subscription; on success they are written into the
            // cached subscription in preferences and the four lists are rebuilt, replacing what
            // the synchronous pass below built from the cache.
            SaaSClient.getsubscriptionsmenu(this, menuRequest, new HttpResponseHandler<Menus>() {
                @Override
                public void onSuccess(Menus result) {
                    subscription.setMenus(result.getMenus());
                    getSharedPreferences().setObject("subscriptions", subscription);

                    list.clear();
                    list1.clear();
                    list2.clear();
                    list3.clear();
                    if (subscription != null) {// 有公众号信息
                        Log.i("test", "size============" + subscription.getMenus().size());
                        for (int i = 0; i < subscription.getMenus().size(); i++) {
                            // parentid 0 marks a top-level menu.
                            if (subscription.getMenus().get(i).getParentid() == 0) {
                                list.add(subscription.getMenus().get(i));
                            }
                        }
                        // 根据菜单等级排序
                        for (int i = 0; i < list.size(); i++) {
                            // In-place selection sort by ordernumber, ascending. Example: orders
                            // 3, 1, 2 become 1, 3, 2 after the first pass and 1, 2, 3 after the
                            // second.
                            Menu n = list.get(i);
                            for (int j = i + 1; j < list.size(); j++) {
                                if (list.get(j).getOrdernumber() < n.getOrdernumber()) {
                                    list.set(i, list.get(j));
                                    list.set(j, n);
                                    n = list.get(i);
                                }
                            }
                        }
                        // Children are grouped by matching parentid against the first three sorted
                        // top-level menus; menus under a fourth or later top-level entry go into
                        // no list.
                        for (int i = 0; i < subscription.getMenus().size(); i++) {
                            if (subscription.getMenus().get(i).getParentid() == list.get(0).getMenuid()) {
                                list1.add(subscription.getMenus().get(i));
                            }
                            if (list.size() >= 2) {
                                if (subscription.getMenus().get(i).getParentid() == list.get(1).getMenuid()) {
                                    list2.add(subscription.getMenus().get(i));
                                }
                            }
                            if (list.size() >= 3) {
                                if (subscription.getMenus().get(i).getParentid() == list.get(2).getMenuid()) {
                                    list3.add(subscription.getMenus().get(i));
                                }
                            }
                        }
                        // 根据菜单等级排序
                        for (int i = 0; i < list1.size() - 1; i++) {
                            // Same ascending sort for the children; the outer loop stops one short
                            // of the end, since the last slot is settled by then.
                            Menu n = list1.get(i);
                            for (int j = i + 1; j < list1.size(); j++) {
                                if (list1.get(j).getOrdernumber() < n.getOrdernumber()) {
                                    list1.set(i, list1.get(j));
                                    list1.set(j, n);
                                    n = list1.get(i);
                                }
                            }
                        }
                        // 根据菜单等级排序
                        for (int i = 0; i < list2.size() - 1; i++) {
                            Menu n = list2.get(i);
                            for (int j = i + 1; j < list2.size(); j++) {
                                if (list2.get(j).getOrdernumber() < n.getOrdernumber()) {
                                    list2.set(i, list2.get(j));
                                    list2.set(j, n);
                                    n = list2.get(i);
                                }
                            }
                        }
                        // 根据菜单等级排序
                        for (int i = 0; i < list3.size() - 1; i++) {
                            Menu n = list3.get(i);
                            for (int j = i + 1; j < list3.size(); j++) {
                                if (list3.get(j).getOrdernumber() < n.getOrdernumber()) {
                                    list3.set(i, list3.get(j));
                                    list3.set(j, n);
                                    n = list3.get(i);
                                }
                            }
                        }
                        // One column per top-level menu, so all of them sit in a single row.
                        gridView.setNumColumns(list.size());
                        // SimpleAdapter is given no data map; getItem, getCount and getView are
                        // overridden to read list directly, so refilling list and setting a new
                        // adapter is enough to show new menus.
                        SimpleAdapter adapter = new SimpleAdapter(PublicNewsActivity.this, null,
                                R.layout.list_item_meun, null, null) {
                            @Override
                            public Object getItem(int position) {
                                return list.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public int getCount() {
                                return list.size();
                            }

                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                View view = getLayoutInflater().inflate(R.layout.list_item_meun, parent, false);

                                TextView title = (TextView) view.findViewById(R.id.title);
                                title.setText(list.get(position).getTitle());
                                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                                LinearLayout imageleft = (LinearLayout) view.findViewById(R.id.imageleft);
                                // A type other than 0 hides the imageleft part of the cell; type 0
                                // is the kind that opens a child popup.
                                if (list.get(position).getType() != 0) {
                                    imageleft.setVisibility(view.GONE);
                                }
                                Log.i("test", "postion==================" + list.size());
                                // Only the last cell hides its image child.
                                if (position == list.size() - 1) {
                                    imageView.setVisibility(view.GONE);
                                }
                                return view;
                            }
                        };
                        gridView.setAdapter(adapter);
                    }
                }

                // On failure the grid keeps whatever the cached menus produced.
                @Override
                public void onFailure(int code, String error) {
                    super.onFailure(code, error);
                }
            });
        }
        // Must follow setContentView(activity_public_news), whose views it binds.
        initView();
        // 先移除已有的聊天事件监听器
        SaaSApplication.getInstance();
        // Every registered chat event handler is dropped, not only earlier instances of this
        // screen, before this one is added, so only this screen receives onChatMessage calls.
        SaaSApplication.chatEventHandlerUtil.removeAllEventHandler();
        // Android事件处理中加入该监听器
        SaaSApplication.getInstance();
        SaaSApplication.chatEventHandlerUtil.addEventHandler(this);
        // The conversation's groupid is passed to setChatNowGroupId; onDestroy removes the
        // handlers but leaves this value alone.
        SaaSApplication.getInstance();
        // 设置当前聊天组
        SaaSApplication.setChatNowGroupId(groupid);
        // Uses the emoji lists already held by FaceConversionUtil, calling getFileText and reading
        // the field again when the list is still empty.
        emojis = FaceConversionUtil.getInstace().emojiLists;
        if (emojis.size() <= 0) {
            FaceConversionUtil.getInstace().getFileText(
                    getApplication());
            emojis = FaceConversionUtil.getInstace().emojiLists;
        }

        // Order is required: Init_viewPager fills pageViews, Init_Point makes one dot per page
        // from it, and Init_Data sets the adapter and the page listener that reads those dots.
        Init_viewPager();
        Init_Point();
        Init_Data();

        // Synchronous pass over the menus cached in preferences, so the grid is filled right away;
        // it repeats the callback's grouping and sorting.
        if (subscription != null) {
            Log.i("test", "size============" + subscription.getMenus().size());
            for (int i = 0; i < subscription.getMenus().size(); i++) {
                if (subscription.getMenus().get(i).getParentid() == 0) {
                    list.add(subscription.getMenus().get(i));
                }
            }
            // 根据菜单等级排序
            for (int i = 0; i < list.size(); i++) {
                Menu n = list.get(i);
                for (int j = i + 1; j < list.size(); j++) {
                    if (list.get(j).getOrdernumber() < n.getOrdernumber()) {
                        list.set(i, list.get(j));
                        list.set(j, n);
                        n = list.get(i);
                    }
                }
            }

            for (int i = 0; i < subscription.getMenus().size(); i++) {
                if (subscription.getMenus().get(i).getParentid() == list.get(0).getMenuid()) {
                    list1.add(subscription.getMenus().get(i));
                }
                if (list.size() >= 2) {
                    if (subscription.getMenus().get(i).getParentid() == list.get(1).getMenuid()) {
                        list2.add(subscription.getMenus().get(i));
                    }
                }
                if (list.size() >= 3) {
                    if (subscription.getMenus().get(i).getParentid() == list.get(2).getMenuid()) {
                        list3.add(subscription.getMenus().get(i));
                    }
                }
            }
            // 根据菜单等级排序
            for (int i = 0; i < list1.size() - 1; i++) {
                Menu n = list1.get(i);
                for (int j = i + 1; j < list1.size(); j++) {
                    if (list1.get(j).getOrdernumber() < n.getOrdernumber()) {
                        list1.set(i, list1.get(j));
                        list1.set(j, n);
                        n = list1.get(i);
                    }
                }
            }
            // 根据菜单等级排序
            for (int i = 0; i < list2.size() - 1; i++) {
                Menu n = list2.get(i);
                for (int j = i + 1; j < list2.size(); j++) {
                    if (list2.get(j).getOrdernumber() < n.getOrdernumber()) {
                        list2.set(i, list2.get(j));
                        list2.set(j, n);
                        n = list2.get(i);
                    }
                }
            }
            // 根据菜单等级排序
            for (int i = 0; i < list3.size() - 1; i++) {
                Menu n = list3.get(i);
                for (int j = i + 1; j < list3.size(); j++) {
                    if (list3.get(j).getOrdernumber() < n.getOrdernumber()) {
                        list3.set(i, list3.get(j));
                        list3.set(j, n);
                        n = list3.get(i);
                    }
                }
            }
            // The adapter below is the same as the callback's and reads the same list.
            gridView.setNumColumns(list.size());

            SimpleAdapter adapter = new SimpleAdapter(PublicNewsActivity.this, null,
                    R.layout.list_item_meun, null, null) {
                @Override
                public Object getItem(int position) {
                    return list.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = getLayoutInflater().inflate(R.layout.list_item_meun, parent, false);

                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText(list.get(position).getTitle());
                    ImageView imageView = (ImageView) view.findViewById(R.id.image);
                    LinearLayout imageleft = (LinearLayout) view.findViewById(R.id.imageleft);
                    if (list.get(position).getType() != 0) {
                        imageleft.setVisibility(view.GONE);
                    }
                    Log.i("test", "postion==================" + list.size());
                    if (position == list.size() - 1) {
                        imageView.setVisibility(view.GONE);
                    }
                    return view;
                }
            };
            gridView.setAdapter(adapter);
        }
        // Menu type 0 opens a popup of the tapped menu's children for the first three cells; type
        // 1 opens WebViewUrlActivity with the menu's value as the "messageid" extra; type 2 asks
        // the server for a keyword reply.
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (list.get(position).getType() == 0) {
                    // First cell with children. The popup width is the widest child title,
                    // measured in an unconstrained TextView, plus 22 dp.
                    if (position == 0 && list1.size() > 0) {
                        int width = 0;
                        for (int i = 0; i < list1.size(); i++) {
                            TextView textView = new TextView(PublicNewsActivity.this);
                            textView.setText(list1.get(i).getTitle());
                            int w = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            int h = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            textView.measure(w, h);
                            if (textView.getMeasuredWidth() > width) {
                                width = textView.getMeasuredWidth();
                            }
                        }
                        final int widths = width;
                        LinearLayout layout = new LinearLayout(PublicNewsActivity.this);
                        // The popup content is list_item_meun1, whose ListView shows the children
                        // through an adapter built like the grid's.
                        final View footerView = getLayoutInflater().inflate(R.layout.list_item_meun1, parent, false);
                        final ListView list_meun1 = (ListView) footerView.findViewById(R.id.list_meun1);
                        SimpleAdapter adapter = new SimpleAdapter(PublicNewsActivity.this, null,
                                R.layout.item_meun1, null, null) {
                            @Override
                            public int getCount() {
                                return list1.size();
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = getLayoutInflater().inflate(R.layout.item_meun1, parent, false);
                                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ll.getLayoutParams();
                                // Each row is 1 px wider than the popup: at density 2 with a 120
                                // px widest title, rows are 165 px inside a 164 px popup.
                                para.width = widths + (int) (22 * density) + 1;
                                ll.setLayoutParams(para);
                                LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
                                ll2.setGravity(Gravity.CENTER);
                                TextView title = (TextView) view.findViewById(R.id.title1);
                                ImageView iv = (ImageView) view.findViewById(R.id.iv);
                                title.setText(list1.get(position).getTitle());
                                // The last row hides its image child.
                                if (position == list1.size() - 1) {
                                    iv.setVisibility(view.GONE);
                                }
                                return view;
                            }
                        };
                        list_meun1.setAdapter(adapter);
                        layout.addView(footerView);
                        PopupWindow popupWindow = null;
                        list_meun1.setVerticalScrollBarEnabled(false);
                        // Height is 44 dp for one child and 88 dp for two, i.e. 88 and 176 px at
                        // density 2; three or more children use wrap content.
                        if (list1.size() == 1) {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), (int) (44 * density));
                        } else if (list1.size() == 2) {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), (int) (88 * density));
                        } else {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        // Focusable and outside-touchable with a background drawable set, so a tap
                        // outside the popup closes it.
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        int[] location = new int[2];
                        // Anchored at the window's bottom-left: x is the tapped cell's left edge
                        // on screen, and the popup's bottom sits 48 dp above the window's bottom,
                        // 96 px at density 2.
                        view.getLocationOnScreen(location);
                        popupWindow.showAtLocation(view, Gravity.BOTTOM
                                | Gravity.LEFT, location[0], (int) (48 * density));
                        final PopupWindow finalPopupWindow = popupWindow;
                        list_meun1.setOnItemClickListener(
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The popup closes before the child acts: type 1 opens the
                                        // web page by value, and type 2 fetches a keyword reply
                                        // with the subscription id sent as text.
                                        finalPopupWindow.dismiss();
                                        if (list1.get(position).getType() == 1) {
                                            Intent intent = new Intent(PublicNewsActivity.this, WebViewUrlActivity.class);
                                            intent.putExtra("messageid", list1.get(position).getValue());
                                            startActivity(intent);
                                        } else if (list1.get(position).getType() == 2) {
                                            getkeywordMessage(list1.get(position).getValue(), "" + list1.get(position).getSubscriptionid());
                                        }
                                    }
                                });
                    }
                    // Second cell: the same popup, built from list2.
                    if (position == 1 && list2.size() > 0) {
                        LinearLayout layout = new LinearLayout(PublicNewsActivity.this);
                        final View footerView = getLayoutInflater().inflate(R.layout.list_item_meun1, parent, false);
                        final ListView list_meun1 = (ListView) footerView.findViewById(R.id.list_meun1);
                        int width = 0;
                        for (int i = 0; i < list2.size(); i++) {
                            TextView textView = new TextView(PublicNewsActivity.this);
                            textView.setText(list2.get(i).getTitle());
                            int w = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            int h = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            textView.measure(w, h);
                            if (textView.getMeasuredWidth() > width) {
                                width = textView.getMeasuredWidth();
                            }
                        }
                        final int widths = width;
                        Log.i("test", "widths=======" + widths);
                        SimpleAdapter adapter = new SimpleAdapter(PublicNewsActivity.this, null,
                                R.layout.item_meun1, null, null) {
                            @Override
                            public int getCount() {
                                return list2.size();
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = getLayoutInflater().inflate(R.layout.item_meun1, parent, false);
                                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ll.getLayoutParams();
                                para.width = widths + (int) (22 * density) + 1;
                                ll.setLayoutParams(para);
                                LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
                                ll2.setGravity(Gravity.CENTER);
                                TextView title = (TextView) view.findViewById(R.id.title1);
                                ImageView iv = (ImageView) view.findViewById(R.id.iv);
                                title.setText(list2.get(position).getTitle());
                                if (position == list2.size() - 1) {
                                    iv.setVisibility(view.GONE);
                                }
                                return view;
                            }
                        };
                        list_meun1.setAdapter(adapter);
                        list_meun1.setVerticalScrollBarEnabled(false);
                        layout.addView(footerView);
                        PopupWindow popupWindow = null;
                        if (list2.size() == 1) {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), (int) (44 * density));
                        } else if (list2.size() == 2) {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), (int) (88 * density));
                        } else {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        popupWindow.showAtLocation(view, Gravity.BOTTOM
                                | Gravity.LEFT, location[0], (int) (48 * density));
                        final PopupWindow finalPopupWindow = popupWindow;
                        list_meun1.setOnItemClickListener(
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        finalPopupWindow.dismiss();
                                        if (list2.get(position).getType() == 1) {
                                            Intent intent = new Intent(PublicNewsActivity.this, WebViewUrlActivity.class);
                                            intent.putExtra("messageid", list2.get(position).getValue());
                                            startActivity(intent);
                                        } else if (list2.get(position).getType() == 2) {
                                            getkeywordMessage(list2.get(position).getValue(), "" + list2.get(position).getSubscriptionid());
                                        }
                                    }
                                });
                    }
                    // Third cell: the same popup, built from list3; its rows add 2 px instead of 1
                    // to the width.
                    if (position == 2 && list3.size() > 0) {
                        LinearLayout layout = new LinearLayout(PublicNewsActivity.this);
                        final View footerView = getLayoutInflater().inflate(R.layout.list_item_meun1, parent, false);
                        final ListView list_meun1 = (ListView) footerView.findViewById(R.id.list_meun1);
                        int width = 0;
                        for (int i = 0; i < list3.size(); i++) {
                            TextView textView = new TextView(PublicNewsActivity.this);
                            textView.setText(list3.get(i).getTitle());
                            int w = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            int h = View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED);
                            textView.measure(w, h);
                            if (textView.getMeasuredWidth() > width) {
                                width = textView.getMeasuredWidth();
                            }
                        }
                        final int widths = width;
                        Log.i("test", "widths=======" + widths);
                        SimpleAdapter adapter = new SimpleAdapter(PublicNewsActivity.this, null,
                                R.layout.item_meun1, null, null) {
                            @Override
                            public int getCount() {
                                return list3.size();
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = getLayoutInflater().inflate(R.layout.item_meun1, parent, false);
                                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ll.getLayoutParams();
                                para.width = widths + (int) (22 * density) + 2;
                                ll.setLayoutParams(para);
                                LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
                                ll2.setGravity(Gravity.CENTER);
                                TextView title = (TextView) view.findViewById(R.id.title1);
                                ImageView iv = (ImageView) view.findViewById(R.id.iv);
                                title.setText(list3.get(position).getTitle());
                                if (position == list3.size() - 1) {
                                    iv.setVisibility(view.GONE);
                                }
                                return view;
                            }
                        };
                        list_meun1.setAdapter(adapter);
                        layout.addView(footerView);
                        list_meun1.setVerticalScrollBarEnabled(false);
                        PopupWindow popupWindow = null;

                        if (list3.size() == 1) {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), (int) (44 * density));
                        } else if (list3.size() == 2) {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), (int) (88 * density));
                        } else {
                            popupWindow = new PopupWindow(layout, widths + (int) (22 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        popupWindow.showAtLocation(view, Gravity.BOTTOM
                                | Gravity.LEFT, location[0], (int) (48 * density));
                        final PopupWindow finalPopupWindow = popupWindow;
                        list_meun1.setOnItemClickListener(
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        finalPopupWindow.dismiss();
                                        if (list3.get(position).getType() == 1) {
                                            Intent intent = new Intent(PublicNewsActivity.this, WebViewUrlActivity.class);
                                            intent.putExtra("messageid", list3.get(position).getValue());
                                            startActivity(intent);
                                        } else if (list3.get(position).getType() == 2) {
                                            getkeywordMessage(list3.get(position).getValue(), "" + list3.get(position).getSubscriptionid());
                                        }
                                    }
                                });
                    }
                } else if (list.get(position).getType() == 1) {
                    // A top-level menu of type 1 opens its web page directly, without a popup.
                    Intent intent = new Intent(PublicNewsActivity.this, WebViewUrlActivity.class);
                    intent.putExtra("messageid", list.get(position).getValue());
                    startActivity(intent);
                } else if (list.get(position).getType() == 2) {
                    // A top-level menu of type 2 fetches its keyword reply directly.
                    getkeywordMessage(list.get(position).getValue(), "" + list.get(position).getSubscriptionid());
                }
            }
        });
        // The send button is visible only while the box holds text; an empty box hides it.
        sendmessagetext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                if (s.toString().isEmpty()) {
                    sendbutton.setVisibility(View.GONE);
                } else {
                    sendbutton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // 预先加载本地聊天记录
        getMessageData(groupid, maxmid, pagenumber);
        // The page loaded just above stays in messagelist; initData then fetches the next page and
        // lays out both, because getMessageData returns everything loaded so far.
        initData();
        // One more scroll to the bottom 100 ms later, after the first rows are in.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    /**
     * Asks the server for the reply tied to a menu value and a subscription id for the current
     * user. The reply's content is stored as a new row with a locally made id, the id counter is
     * saved, and the row is added to the screen with its time shown.
     */
    private void getkeywordMessage(String s, String id) {
        // A toast announces the load; T.hideLoading runs in both the success and the failure
        // callback.
        T.showLong(this, "正在加载数据");
        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
        SaaSClient.subscriptionmessage(this, s, id, getCurrent().getUserid(), new HttpResponseHandler<Synchronizemessage>() {
            @Override
            public void onSuccess(Synchronizemessage result) {
                T.hideLoading();
                Log.i("test", "result============" + result.getContent());
                final MessageDbBean mb = new MessageDbBean();
                mb.setRid(getCurrent().getUserid());
                // The reply content is serialised back to JSON so getMsgView can parse it into
                // Content like any stored body; contenttype copies the reply's type.
                String content = gson.toJson(result.getContent());
                mb.setContent(content);
                mb.setContenttype(result.getType());
                // The group id is built the same way as onCreate's fallback, independent of any
                // groupid passed in the intent.
                mb.setGroupid("public_" + subscription.getSubscriptionid() + getCurrent().getUserid());
                mb.setType(9);
                // An empty sender id, compared by getMsgView with the user id to choose the layout
                // and avatar.
                mb.setSendid("");
                mb.setSendtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
                // Counts down: a stored "0" gives -1 for the first reply and -2 for the next; the
                // new value is saved right after the row is created.
                messageid = (Integer.valueOf(messageid, 10) - 1) + "";
                mb.setId(Integer.valueOf(messageid));
                messagebean.create(PublicNewsActivity.this, mb);
                // 保存本地消息id记录
                prefs.setValue("messageid", messageid);
                // Appended with its time always shown; isShowChatTime is not consulted, so the
                // bottom window does not move.
                main_chatlog_Layout.addView(getMsgView(UUID.randomUUID().toString(), mb, true));
            }

            @Override
            public void onFailure(int code, String error) {
                // On failure nothing is stored and the counter is unchanged.
                super.onFailure(code, error);
                T.hideLoading();
            }
        });
    }

    /**
     * 返回消息界面
     *
     * @param uuid
     * @param msg
     */
    private View getMsgView(String uuid, MessageDbBean msg,
                            boolean isshowchattime) {
        // Builds the view for one row from the Content parsed out of its stored body; the
        // content's own type decides the layout. Types 1 to 3 use a chat bubble for text, image or
        // voice, 4 a card for the first material, and 5 a card with the first material on top and
        // one line for each further material. Downloads and thumbnails finish later and write
        // local paths back to the row.
        View view = null;
        final Content content = gson.fromJson(msg.getContent(), Content.class);
        if (content.getType() == 1 || content.getType() == 2 || content.getType() == 3) {
            // Own messages use activity_chat_item and others use activity_chat_mag_left; the same
            // test picks the avatar source and the voice icon style.
            final boolean isself = msg.getSendid().equals(String.valueOf(getCurrent().getUserid()));
            if (isself) {
                view = this.getLayoutInflater().inflate(
                        R.layout.activity_chat_item, main_chatlog_Layout,
                        false);
                LinearLayout layout = (LinearLayout) view
                        .findViewById(R.id.ll_chat);
            } else {
                view = this.getLayoutInflater().inflate(
                        R.layout.activity_chat_mag_left, main_chatlog_Layout,
                        false);
                LinearLayout layout = (LinearLayout) view
                        .findViewById(R.id.ll_chat_left);
            }
            TextView msg_sendtime = (TextView) view
                    .findViewById(R.id.chat_msg_sendtime);
            // The time text is filled whenever the row has a send time; isshowchattime only
            // decides whether it is hidden.
            if (!TextUtils.isEmpty(msg.getSendtime())) {
                long chatTime = TimeUtil.getDateTime(msg.getSendtime())
                        .getTime();
                if (!isshowchattime) {
                    msg_sendtime.setVisibility(View.GONE);
                }
                String timeString = TimeUtil.getChatTime(chatTime);
                msg_sendtime.setText(timeString);
            }
            final ImageView msg_userhead = (ImageView) view
                    .findViewById(R.id.chat_msg_userhead);
            // 服务器的消息发送者头像
            if (isself) {
                // 设置本人头像
                if (!TextUtils.isEmpty(getCurrent().getImg())) {
                    // Own avatar: AsynImageLoader2 loads it from the cached file or the URL into
                    // the view, with icon_loading meanwhile, and a tap opens the user's detail
                    // screen.
                    AsynImageLoader2 loader = new AsynImageLoader2();
                    String fileName = MD5Util.MD5(getCurrent().getImg());
                    String localpath = SaaSApplication.getInstance()
                            .getMyFilesDir("AddressHeadImgs").getPath()
                            + "/" + fileName;
                    loader.showImageAsyn2(PublicNewsActivity.this, msg_userhead,
                            localpath, getCurrent().getImg(),
                            R.drawable.icon_loading);// 显示的时候传入图片的控件
                    msg_userhead.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent detailintent = new Intent(PublicNewsActivity.this, LinkManDetailActivity.class);
                            detailintent.putExtra("userid", getCurrent().getUserid());
                            startActivity(detailintent);
                        }
                    });
                }
            } else {
                // Others' rows use the subscription's big head image when it is set and the
                // bundled icon_public otherwise, both rounded with radius 85.
                if (!TextUtils.isEmpty(subscription.getBigHeadImg())) {
                    AsynImageLoader loader = new AsynImageLoader();
                    String fileName = MD5Util.MD5(subscription.getBigHeadImg());
                    String localpath = SaaSApplication.getInstance()
                            .getMyFilesDir("AddressHeadImgs").getPath()
                            + "/" + fileName;
                    loader.loadImageAsyn(localpath,
                            subscription.getBigHeadImg(),
                            new ImageCallback() {
                                @Override
                                public void loadImage(String path, Bitmap bitmap) {
                                    Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(
                                            bitmap, 85f);
                                    msg_userhead.setImageBitmap(roundedCornerBitmap);
                                }
                            });
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_public);
                    Bitmap bp = PicUtil.getRoundedCornerBitmap(bmp, 85f);
                    msg_userhead.setImageBitmap(bp);
                }
            }
            switch (content.getType()) {
                case 1:// 文本聊天消息
                    TextView msg_text = (TextView) view
                            .findViewById(R.id.chat_msg_text);
                    // Same emoji conversion as outgoing text; the sender name line is hidden for
                    // text rows.
                    SpannableString spannableString = FaceConversionUtil
                            .getInstace().getExpressionString(getBaseContext(),
                                    content.getMessage(), 40, density);
                    msg_text.setText(spannableString);
                    msg_text.setVisibility(View.VISIBLE);
                    TextView msg_sendusername = (TextView) view
                            .findViewById(R.id.chat_msg_sendusername);
                    msg_sendusername.setVisibility(View.GONE);
                    break;
                case 2:// 图片消息
                    final ImageView msg_img = (ImageView) view
                            .findViewById(R.id.chat_msg_img);
                    // A message URL ending in "gif" is shown in the GIF view; the break at the end
                    // of this block skips the still-image code below.
                    if (content.getMessage().endsWith("gif")) {// 图片类型为gif
                        final GifImageView gifImageView = (GifImageView) view
                                .findViewById(R.id.info_gif);
                        gifImageView.setVisibility(View.VISIBLE);
                        msg_img.setTag(uuid);
                        File imgFile = null;
                        if (!TextUtils.isEmpty(msg.getLocal()))
                            imgFile = new File(msg.getLocal());
                        // Every image row adds an entry to piclist, which a tap hands whole to
                        // PicActivity together with this row's uuid.
                        final PicItem picItem = new PicItem();
                        picItem.setId(msg.getId());
                        picItem.setUuid(uuid);
                        picItem.setLoacl(msg.getLocal());
                        picItem.setUrl(content.getMessage());
                        picItem.setTime(msg.getSendtime());
                        piclist.add(picItem);

                        msg_img.setTag(uuid);
                        // Cached GIF: the file is read into one buffer sized to its length, and a
                        // non-null Movie.decodeByteArray result is the check that the bytes are a
                        // GIF before GifDrawable is built.
                        if (imgFile != null && imgFile.exists()) {
                            InputStream in;
                            try {
                                in = new FileInputStream(imgFile);
                                byte[] gifbyte = new byte[(int) imgFile.length()];
                                in.read(gifbyte);
                                in.close();
                                Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                                if (gif != null) {
                                    Log.v("BaseActivity", "是gif图片");
                                    GifDrawable gifDrawable = null;
                                    try {
                                        gifDrawable = new GifDrawable(gifbyte);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    gifImageView.setImageDrawable(gifDrawable);
                                    // The tap opens PicActivity with this row's uuid, the whole
                                    // piclist and the row itself.
                                    gifImageView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (piclist.size() > 0) {
                                                Intent intent = new Intent(PublicNewsActivity.this, PicActivity.class);
                                                intent.putExtra("id", uuid);
                                                intent.putExtra("pics", (Serializable) piclist);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("messageDbBean", msg);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 本地没有文件，从网络下载gif并保存到本地
                            new AsyncTask<Void, Void, byte[]>() {
                                // No cached file: AsyncTask fetches the GIF on a background thread
                                // with HttpURLConnection and hands the bytes to onPostExecute on
                                // the UI thread; any failure yields null and nothing is shown.
                                @Override
                                protected byte[] doInBackground(Void... params) {
                                    byte[] gifbyte = null;
                                    HttpURLConnection conn = null;
                                    try {
                                        URL url = new URL(content.getMessage());
                                        conn = (HttpURLConnection) url.openConnection();
                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                        InputStream in = conn.getInputStream();
                                        // A response code other than 200 ends the download with
                                        // null.
                                        if (conn.getResponseCode() != 200) {
                                            Log.i("BaseActivity", "连接不成功");
                                            return null;
                                        }
                                        byte[] buffer = new byte[1024];
                                        int len = 0;
                                        // Copies in 1 KB chunks until read returns 0 or less.
                                        while ((len = in.read(buffer)) > 0) {
                                            out.write(buffer, 0, len);
                                        }
                                        gifbyte = out.toByteArray();
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (conn != null) {
                                            conn.disconnect();
                                        }
                                    }
                                    return gifbyte;
                                }

                                @Override
                                protected void onPostExecute(byte[] gifbyte) {
                                    // Bytes that decode as a GIF are shown animated and saved
                                    // under ChatSmallImgs/<MD5 of groupid> with a random name, and
                                    // the path is given to the row and its picItem; bytes that do
                                    // not decode are shown as a plain bitmap and are not saved.
                                    if (gifbyte != null) {
                                        Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                                        if (gif != null) {
                                            Log.v("BaseActivity", "是gif图片");
                                            GifDrawable gifDrawable = null;
                                            try {
                                                gifDrawable = new GifDrawable(gifbyte);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            gifImageView.setImageDrawable(gifDrawable);
                                            String imgDirPath = SaaSApplication.getInstance().getMyFilesDir(
                                                    "ChatSmallImgs/"
                                                            + MD5Util.MD5(groupid))
                                                    .getPath();
                                            String imgName = UUID.randomUUID().toString();
                                            String filepath = imgDirPath + "/" + imgName;
                                            String local = FileUtil.byte2File2(gifbyte, filepath, imgName);
                                            // msg.local takes filepath, while picItem's path
                                            // changes only when byte2File2 returned a non-empty
                                            // one; the row is then updated in the database.
                                            msg.setLocal(filepath);
                                            if (!TextUtils.isEmpty(local)) {
                                                picItem.setLoacl(local);
                                            }
                                            DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                                            messagebean.update(PublicNewsActivity.this, msg);
                                            gifImageView.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // This tap opens PicActivity only once picItem has a
                                                    // local path.
                                                    if (piclist.size() > 0 && !TextUtils.isEmpty(picItem.getLoacl())) {
                                                        Intent intent = new Intent(PublicNewsActivity.this, PicActivity.class);
                                                        intent.putExtra("id", uuid);
                                                        intent.putExtra("pics", (Serializable) piclist);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("messageDbBean", msg);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        } else {
                                            Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte, 0, gifbyte.length);
                                            gifImageView.setImageBitmap(gifBitmap);
                                            gifImageView.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (piclist.size() > 0) {
                                                        Intent intent = new Intent(PublicNewsActivity.this, PicActivity.class);
                                                        intent.putExtra("id", uuid);
                                                        intent.putExtra("pics", (Serializable) piclist);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("messageDbBean", msg);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                                            }
                                        }, 100);
                                    }
                                }
                            }.execute();
                        }
                        break;
                    }
                    // Still image: the bubble thumbnail is used when cached; otherwise the full
                    // image is downloaded and a thumbnail is made from it.
                    msg_img.setVisibility(View.VISIBLE);
                    File imgFile = null;
                    msg_img.setTag(uuid);
                    // The existence check is on local and is made only when smalllocal is set; the
                    // cached branch then decodes smalllocal, so both paths need to be recorded for
                    // it.
                    if (!TextUtils.isEmpty(msg.getSmalllocal()))
                        imgFile = new File(msg.getLocal());
                    final PicItem picItem = new PicItem();
                    picItem.setId(msg.getId());
                    picItem.setUuid(uuid);
                    picItem.setLoacl(msg.getLocal());
                    picItem.setUrl(content.getMessage());
                    picItem.setTime(msg.getSendtime());
                    piclist.add(picItem);

                    msg_img.setTag(uuid);
                    if (imgFile != null && imgFile.exists()) {
                        // The cached branch decodes the stored thumbnail and enables the tap to
                        // PicActivity once picItem has a local path.
                        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerListener() {
                            @Override
                            public void handlerMessageCallback(Message androidmsg) {
                                if (androidmsg.what == 1) {
                                    Bitmap bm = BitmapFactory.decodeFile(msg.getSmalllocal());
                                    msg_img.setImageBitmap(bm);
                                    msg_img.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (piclist.size() > 0 && !TextUtils.isEmpty(picItem.getLoacl())) {
                                                Intent intent = new Intent(PublicNewsActivity.this, PicActivity.class);
                                                intent.putExtra("id", uuid);
                                                intent.putExtra("pics", (Serializable) piclist);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("messageDbBean", msg);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {// 本地没有则加载网络图片
                        String imgUrl = content.getMessage();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                            // Download through the shared loopj client; failures are only logged,
                            // and the row keeps its empty image.
                            httpClient.get(imgUrl,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // 请求成功 statusCode==200
                                            if (statusCode == 200
                                                    && responseBody.length > 0) {
                                                Bitmap bitmap;
                                                bitmap = BitmapFactory
                                                        .decodeByteArray(responseBody, 0,
                                                                responseBody.length);
                                                // Only a 200 response with a non-empty body that
                                                // decodes to a bitmap with a non-zero side is kept;
                                                // anything else is dropped without a message.
                                                if (bitmap != null
                                                        && (bitmap.getWidth() != 0 || bitmap
                                                        .getHeight() != 0)) {
                                                    Log.i("test", "type===================" + content.getType());
                                                    String imgDirPath = SaaSApplication
                                                            .getInstance()
                                                            .getMyFilesDir(
                                                                    "ChatImgs/"
                                                                            + MD5Util.MD5(groupid))
                                                            .getPath();
                                                    String imgName = UUID.randomUUID()
                                                            .toString();
                                                    // The full image is written to ChatImgs/<MD5 of
                                                    // groupid> under a random name, and setMsgImg then
                                                    // builds the bubble thumbnail from that file.
                                                    String local = FileUtil
                                                            .byte2File(responseBody,
                                                                    imgDirPath, imgName);
                                                    setMsgImg(msg, local, msg_img, isself);
                                                    // picItem takes the path only when byte2File
                                                    // returned a non-empty one, and the tap handler
                                                    // below requires that path.
                                                    if (!local.equals("")) {
                                                        picItem.setLoacl(local);
                                                    }
                                                    msg_img
                                                            .setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (piclist.size() > 0 && !TextUtils.isEmpty(picItem.getLoacl())) {
                                                                        Intent intent = new Intent(PublicNewsActivity.this, PicActivity.class);
                                                                        intent.putExtra("id", uuid);
                                                                        intent.putExtra("pics", (Serializable) piclist);
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putSerializable("messageDbBean", msg);
                                                                        intent.putExtras(bundle);
                                                                        startActivity(intent);
                                                                    }
                                                                }
                                                            });
                                                    // local is written back to the row and saved; an
                                                    // update error is only logged.
                                                    msg.setLocal(local);
                                                    try {
                                                        messagebean.update(PublicNewsActivity.this, msg);
                                                    } catch (Exception e) {
                                                        L.e("BaseActivity", e.toString());
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode,
                                                              Header[] headers,
                                                              byte[] responseBody,
                                                              Throwable error) {
                                            L.e("BaseActivity", "加载聊天图片[" + imgUrl + "]出错："
                                                    + "statusCode:" + statusCode + ";Throwable:" + error.toString());
                                        }
                                    });
                        }
                    }
                    break;
                // Voice row: the bubble width follows the clip length, and the file path for
                // palyAudio is tagged on the icon once a local copy exists.
                case 3:// 语音消息
                    final FrameLayout chat_msg_con = (FrameLayout) view
                            .findViewById(R.id.chat_msg_con);

                    final TextView lengthmsg = (TextView) view
                            .findViewById(R.id.chat_msg_audio_length);

                    final ImageView msg_audio = (ImageView) view
                            .findViewById(R.id.chat_msg_audio);
                    final ImageView isunreadimageView = (ImageView) view.findViewById(R.id.iv_isunread);

                    msg_audio.setVisibility(View.VISIBLE);
                    // Same test as isself, stored as "me" or "other" for palyAudio.
                    if (msg.getSendid().equals(String.valueOf(getCurrent().getUserid())))
                        msg_audio.setTag(R.id.tag_chat_msg_audio_isself, "me");
                    else
                        msg_audio.setTag(R.id.tag_chat_msg_audio_isself, "other");
                    // Only others' clips can be unread: without a type 1 read record for this id,
                    // the dot is shown, tied to the icon by tag, and the icon is queued in
                    // unPalys.
                    if (!isself) {
                        isunreadimageView.setTag(Integer.valueOf(msg.getId()));
                        DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("mid", msg.getId());
                        where.put("type", 1);
                        List<MessageExpandDbBean> messageExpandDbBean = meDbBean.queryForFieldValues(
                                PublicNewsActivity.this, MessageExpandDbBean.class, where);
                        if (messageExpandDbBean == null || messageExpandDbBean.size() == 0) {
                            isunreadimageView.setVisibility(View.VISIBLE);
                            msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyUnReadTag, isunreadimageView);
                            unPalys.add(msg_audio);
                        }
                    }
                    // A tap on the bubble stops any running animation and plays the icon inside
                    // it; exceptions from playback are caught and dropped here.
                    chat_msg_con.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (anim != null)
                                    anim.stop();
                                final ImageView log_audio = (ImageView) v
                                        .findViewById(R.id.chat_msg_audio);
                                palyAudio(log_audio, null);
                            } catch (Exception e) {
                            }
                        }
                    });
                    boolean isHasLocal = false;
                    File playerFile = null;
                    if (!TextUtils.isEmpty(msg.getLocal())) {

                        playerFile = new File(msg.getLocal());

                    }
                    // A stored length in seconds sizes the bubble at once; without one, the length
                    // is measured from the file below.
                    if (msg.getAudiolength() > 0) {
                        lengthmsg.setText(msg.getAudiolength() + "''");
                        lengthmsg.setVisibility(View.VISIBLE);
                        setVioceFrameLayoutWidth(msg.getAudiolength(),
                                chat_msg_con);
                    }
                    // A cached file gets its path tagged for palyAudio and is probed with a
                    // throwaway MediaPlayer only to read the duration.
                    if (playerFile != null && playerFile.exists()) {
                        msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyLocalTag, msg.getLocal());
                        isHasLocal = true;
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(msg.getLocal());
                            player.prepare();

                        } catch (IllegalArgumentException e1) {
                            e1.printStackTrace();
                        } catch (SecurityException e1) {
                            e1.printStackTrace();
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // Duration rule: milliseconds / 1000 with integer division, at least 1, so
                        // 800 ms gives 1 and 2500 ms gives 2. The value is set on the row object
                        // only, and the probe player is released here.
                        player.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                if (msg.getAudiolength() <= 0) {
                                    int size = mp.getDuration();
                                    int tempsize = size / 1000;
                                    if (tempsize == 0)
                                        tempsize = 1;
                                    lengthmsg.setText(tempsize + "''");
                                    msg.setAudiolength(tempsize);
                                    lengthmsg.setVisibility(View.VISIBLE);
                                    setVioceFrameLayoutWidth(tempsize, chat_msg_con);
                                }
                                mp.release();
                            }
                        });
                    }

                    // No cached file: the clip is downloaded, saved as a random .amr file in a
                    // folder named ChatAudios followed by the MD5 of groupid, tagged, probed for
                    // length, and its path stored in the row.
                    if (!isHasLocal) {
                        // For voice messages the message field of the parsed content is used as
                        // the download URL.
                        final String audioUrl = content.getMessage();
                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                        httpClient.get(audioUrl,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers,
                                                          byte[] responseBody) {
                                        // 请求成功 statusCode==200
                                        if (statusCode == 200
                                                && responseBody.length > 0) {
                                            String audioDirPath = SaaSApplication
                                                    .getInstance()
                                                    .getMyFilesDir(
                                                            "ChatAudios"
                                                                    + MD5Util.MD5(groupid))
                                                    .getPath();
                                            String audioName = UUID.randomUUID()
                                                    .toString() + ".amr";
                                            String fielPath = FileUtil.byte2File(
                                                    responseBody, audioDirPath,
                                                    audioName);
                                            // Only a non-empty saved path makes the clip playable.
                                            // A tap before the download finishes still marks an
                                            // unread clip as read in palyAudio, then returns
                                            // without playing.
                                            if (!TextUtils.isEmpty(fielPath)) {
                                                msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyLocalTag, fielPath);
                                                MediaPlayer player = new MediaPlayer();
                                                try {
                                                    player.setDataSource(fielPath);
                                                    player.prepare();

                                                } catch (IllegalArgumentException e1) {
                                                    e1.printStackTrace();
                                                } catch (SecurityException e1) {
                                                    e1.printStackTrace();
                                                } catch (IllegalStateException e1) {
                                                    e1.printStackTrace();
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                player.setOnPreparedListener(new OnPreparedListener() {

                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        if (msg.getAudiolength() <= 0) {
                                                            int size = mp.getDuration();
                                                            int tempsize = size / 1000;
                                                            if (tempsize == 0)
                                                                tempsize = 1;
                                                            lengthmsg.setText(tempsize + "''");
                                                            msg.setAudiolength(tempsize);
                                                            lengthmsg.setVisibility(View.VISIBLE);
                                                            setVioceFrameLayoutWidth(tempsize, chat_msg_con);
                                                        }
                                                        mp.release();
                                                    }
                                                });
                                                msg.setLocal(fielPath);
                                                try {
                                                    messagebean.update(PublicNewsActivity.this,
                                                            msg);
                                                } catch (Exception e) {
                                                    L.w("BaseActivity",
                                                            e.toString());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers,
                                                          byte[] responseBody,
                                                          Throwable error) {
                                        L.e("BaseActivity", "加载语音文件[" + audioUrl + "]出错："
                                                + "statusCode:" + statusCode + ";Throwable:" + error.toString());
                                    }
                                });
                    }
                    break;
                default:
                    break;
            }
        } else if (content.getType() == 4) {
            // Card for one material: the first entry of materials supplies title, summary, date
            // and image, and a tap opens MessageDetailActivity with its material id.
            view = this.getLayoutInflater().inflate(R.layout.list_item_publicmessages,
                    main_chatlog_Layout, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            final ImageView iv = (ImageView) view.findViewById(R.id.iv);
            final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.info_gif);
            TextView tv_content = (TextView) view.findViewById(R.id.content);
            TextView time = (TextView) view.findViewById(R.id.time);
            String createtime;
            // 优先使用修改时间
            if (TextUtils.isEmpty(content.getMaterials().get(0).getModifiedtime())) {
                createtime = content.getMaterials().get(0).getCreatedtime();
            } else {
                createtime = content.getMaterials().get(0).getModifiedtime();
            }
            if (!TextUtils.isEmpty(createtime)) {
                // The date label is month and day cut from a yyyy-MM-dd HH:mm:ss string: the
                // second dash part gives the month and the third part before the space gives the
                // day, joined with 月 and 日.
                time.setText(createtime.split("-")[1] + "月" + createtime.split("-")[2].split(" ")[0] + "日");
            }

            title.setText(content.getMaterials().get(0).getTitle());
            tv_content.setText(content.getMaterials().get(0).getSummary());
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            // The send time comes from the row; without one it falls back to the material's
            // modified time, else its created time, and a result of 0 leaves the label empty.
            long sendtime = 0L;
            if (!TextUtils.isEmpty(msg.getSendtime()))
                sendtime = TimeUtil.getDateTime(msg.getSendtime())
                        .getTime();
            else {
                if (TextUtils.isEmpty(content.getMaterials().get(0).getModifiedtime())) {
                    if (!TextUtils.isEmpty(content.getMaterials().get(0).getCreatedtime()))// 创建时间不为空
                        sendtime = TimeUtil
                                .getDateTime(
                                        content.getMaterials().get(0).getCreatedtime())
                                .getTime();
                } else {
                    if (!TextUtils.isEmpty(content.getMaterials().get(0).getModifiedtime()))// 修改时间不为空
                        sendtime = TimeUtil
                                .getDateTime(
                                        content.getMaterials().get(0).getModifiedtime())
                                .getTime();
                }
            }
            if (!(sendtime + "").equals("0")) {
                String timeString = TimeUtil.getChatTime(sendtime);
                tv_time.setText(timeString);
            }
            if (isshowchattime) {
                tv_time.setVisibility(View.VISIBLE);
            } else {
                tv_time.setVisibility(View.GONE);
            }
            final String imgUrl = content.getMaterials().get(0).getImage();
            File imgFile = null;
            // GIF covers are downloaded on every build and not cached; other images use the local
            // file when present, or are downloaded and shrunk by setMsgImg2.
            if (imgUrl.endsWith("gif")) {// 如果是动图
                gifImageView.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                new AsyncTask<Void, Void, byte[]>() {
                    @Override
                    protected byte[] doInBackground(Void... params) {
                        byte[] gifbyte = null;
                        HttpURLConnection conn = null;
                        try {
                            URL url = new URL(imgUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            InputStream in = conn.getInputStream();
                            if (conn.getResponseCode() != 200) {
                                Log.i("BaseActivity", "连接不成功");
                                return null;
                            }
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                            gifbyte = out.toByteArray();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                        return gifbyte;
                    }

                    @Override
                    protected void onPostExecute(byte[] gifbyte) {
                        if (gifbyte != null) {
                            Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                            if (gif != null) {
                                Log.v("BaseActivity", "是gif图片");
                                GifDrawable gifDrawable = null;
                                try {
                                    gifDrawable = new GifDrawable(gifbyte);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                gifImageView.setImageDrawable(gifDrawable);
                            } else {
                                Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte,
                                        0, gifbyte.length);
                                gifImageView.setImageBitmap(gifBitmap);
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }, 100);
                        }
                    }
                }.execute();
            } else {
                if (!TextUtils.isEmpty(msg.getLocal())) {
                    imgFile = new File(msg.getLocal());
                }

                // Any existing file at local is decoded as it is, with no resizing.
                if (imgFile != null && imgFile.exists()) {// 只要有本地文件存在，则加载本地文件
                    ThreadHandlerHelper.ThreadHandler(
                            PublicNewsActivity.this, 1,
                            new ThreadHandlerListener() {

                                @Override
                                public void handlerMessageCallback(
                                        Message androidmsg) {

                                    if (androidmsg.what == 1) {
                                        Bitmap bm = BitmapFactory.decodeFile(msg.getLocal());
                                        iv.setImageBitmap(bm);
                                    }
                                }
                            });

                } else {// 本地没有则加载网络图片
                    if (!TextUtils.isEmpty(imgUrl)) {
                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                        httpClient.get(imgUrl,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers,
                                                          byte[] responseBody) {
                                        // 请求成功 statusCode==200
                                        if (statusCode == 200
                                                && responseBody.length > 0) {
                                            Bitmap bitmap;
                                            bitmap = BitmapFactory.decodeByteArray(
                                                    responseBody, 0,
                                                    responseBody.length);
                                            if (bitmap != null
                                                    && (bitmap.getWidth() != 0 || bitmap
                                                    .getHeight() != 0)) {
                                                Log.i("test", "type===================" + content.getType());
                                                String imgDirPath = SaaSApplication
                                                        .getInstance()
                                                        .getMyFilesDir(
                                                                "ChatImgs/"
                                                                        + MD5Util
                                                                        .MD5(groupid))
                                                        .getPath();
                                                String imgName = UUID
                                                        .randomUUID().toString();
                                                String local = FileUtil.byte2File(
                                                        responseBody, imgDirPath,
                                                        imgName);
                                                // setMsgImg2 builds, saves and shows the cover; the
                                                // full file's path is also set on the row here and
                                                // saved.
                                                setMsgImg2(msg, local, iv);
                                                msg.setLocal(local);
                                                try {
                                                    messagebean.update(PublicNewsActivity.this,
                                                            msg);
                                                } catch (Exception e) {
                                                    L.e("BaseActivity", e.toString());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers,
                                                          byte[] responseBody,
                                                          Throwable error) {
                                        L.e("BaseActivity", "加载聊天图片["
                                                + imgUrl + "]出错：" + "statusCode:"
                                                + statusCode + ";Throwable:"
                                                + error.toString());
                                    }
                                });
                    }
                }
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublicNewsActivity.this, MessageDetailActivity.class);
                    intent.putExtra("messageid", "" + content.getMaterials().get(0).getMaterialid());
                    startActivity(intent);
                }
            });
        } else if (content.getType() == 5) {
            // Card for several materials: the first supplies the header title, image and time, and
            // each further material becomes a line with its own title, thumbnail and detail link.
            view = this.getLayoutInflater().inflate(R.layout.list_item_publicmessages2,
                    main_chatlog_Layout, false);
            RelativeLayout rl_iv = (RelativeLayout) view.findViewById(R.id.rl_iv);
            TextView titile = (TextView) view.findViewById(R.id.tv);
            titile.setText(content.getMaterials().get(0).getTitle());
            final ImageView iv = (ImageView) view.findViewById(R.id.iv);
            final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.info_gif);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

            long sendtime = 0L;
            if (!TextUtils.isEmpty(msg.getSendtime()))
                sendtime = TimeUtil.getDateTime(msg.getSendtime())
                        .getTime();
            else {
                if (TextUtils.isEmpty(content.getMaterials().get(0).getModifiedtime())) {
                    if (!TextUtils.isEmpty(content.getMaterials().get(0).getCreatedtime()))// 创建时间不为空
                        sendtime = TimeUtil
                                .getDateTime(
                                        content.getMaterials().get(0).getCreatedtime())
                                .getTime();
                } else {
                    if (!TextUtils.isEmpty(content.getMaterials().get(0).getModifiedtime()))// 修改时间不为空
                        sendtime = TimeUtil
                                .getDateTime(
                                        content.getMaterials().get(0).getModifiedtime())
                                .getTime();
                }
            }
            if (!(sendtime + "").equals("0")) {
                String timeString = TimeUtil.getChatTime(sendtime);
                tv_time.setText(timeString);
            }
            if (isshowchattime) {
                tv_time.setVisibility(View.VISIBLE);
            } else {
                tv_time.setVisibility(View.GONE);
            }
            String imgUrl;
            // The header image is fetched from the network on every build: GIFs through an
            // AsyncTask, other images through httpClient and setMsgImg2.
            if (content.getMaterials().get(0).getImage().endsWith("gif")) {// 如果是动图
                gifImageView.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                new AsyncTask<Void, Void, byte[]>() {
                    @Override
                    protected byte[] doInBackground(Void... params) {
                        byte[] gifbyte = null;
                        HttpURLConnection conn = null;
                        try {
                            URL url = new URL(content.getMaterials().get(0).getImage());
                            conn = (HttpURLConnection) url.openConnection();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            InputStream in = conn.getInputStream();
                            if (conn.getResponseCode() != 200) {
                                Log.i("BaseActivity", "连接不成功");
                                return null;
                            }
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                            gifbyte = out.toByteArray();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                        return gifbyte;
                    }

                    @Override
                    protected void onPostExecute(byte[] gifbyte) {
                        if (gifbyte != null) {
                            Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                            if (gif != null) {
                                Log.v("BaseActivity", "是gif图片");
                                GifDrawable gifDrawable = null;
                                try {
                                    gifDrawable = new GifDrawable(gifbyte);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                gifImageView.setImageDrawable(gifDrawable);
                            } else {
                                Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte,
                                        0, gifbyte.length);
                                gifImageView.setImageBitmap(gifBitmap);
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }, 100);
                        }
                    }
                }.execute();
            } else {
                File imgFile = null;
                if (!TextUtils.isEmpty(msg.getLocal())) {
                    imgFile = new File(msg.getLocal());
                }
                imgUrl = content.getMaterials().get(0).getImage();
                if (!TextUtils.isEmpty(imgUrl)) {
                    final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                    final String downloadUrl = imgUrl;
                    httpClient.get(downloadUrl,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers,
                                                      byte[] responseBody) {
                                    // 请求成功 statusCode==200
                                    if (statusCode == 200
                                            && responseBody.length > 0) {
                                        Bitmap bitmap;
                                        bitmap = BitmapFactory.decodeByteArray(
                                                responseBody, 0,
                                                responseBody.length);
                                        if (bitmap != null
                                                && (bitmap.getWidth() != 0 || bitmap
                                                .getHeight() != 0)) {
                                            Log.i("test", "type=========5==========" + content.getType());
                                            String imgDirPath = SaaSApplication
                                                    .getInstance()
                                                    .getMyFilesDir(
                                                            "ChatImgs/"
                                                                    + MD5Util
                                                                    .MD5(groupid))
                                                    .getPath();
                                            String imgName = UUID
                                                    .randomUUID().toString();
                                            String local = FileUtil.byte2File(
                                                    responseBody, imgDirPath,
                                                    imgName);
                                            setMsgImg2(msg, local, iv);
                                            try {
                                                messagebean.update(PublicNewsActivity.this,
                                                        msg);
                                            } catch (Exception e) {
                                                L.e("BaseActivity", e.toString());
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers,
                                                      byte[] responseBody,
                                                      Throwable error) {
                                    L.e("BaseActivity", "加载聊天图片["
                                            + downloadUrl + "]出错：" + "statusCode:"
                                            + statusCode + ";Throwable:"
                                            + error.toString());
                                }
                            });
                }
            }
            rl_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublicNewsActivity.this, MessageDetailActivity.class);
                    intent.putExtra("messageid", "" + content.getMaterials().get(0).getMaterialid());
                    startActivity(intent);
                }
            });
            final LinearLayout public_message = (LinearLayout) view.findViewById(R.id.public_message);
            // Lines start at index 1 because material 0 is the header; each line's thumbnail path
            // is kept inside its material in the stored body, not in the row's local field.
            for (int i = 1; i < content.getMaterials().size(); i++) {
                final int position = i;
                View convertView = getLayoutInflater().inflate(R.layout.list_item_image,
                        public_message, false);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                final ImageView ivs = (ImageView) convertView.findViewById(R.id.iv);
                final GifImageView gifImageView2 = (GifImageView) convertView.findViewById(R.id.info_gif);
                title.setText(content.getMaterials().get(position).getTitle());
                imgUrl = content.getMaterials().get(position).getImage();
                File imgFile = null;
                if (imgUrl.endsWith("gif")) {// 如果是动图
                    gifImageView2.setVisibility(View.VISIBLE);
                    ivs.setVisibility(View.GONE);
                    final String gifUrl = imgUrl;
                    new AsyncTask<Void, Void, byte[]>() {
                        @Override
                        protected byte[] doInBackground(Void... params) {
                            byte[] gifbyte = null;
                            HttpURLConnection conn = null;
                            try {
                                URL url = new URL(gifUrl);
                                conn = (HttpURLConnection) url.openConnection();
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                InputStream in = conn.getInputStream();
                                if (conn.getResponseCode() != 200) {
                                    Log.i("BaseActivity", "连接不成功");
                                    return null;
                                }
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while ((len = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, len);
                                }
                                gifbyte = out.toByteArray();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                            return gifbyte;
                        }

                        @Override
                        protected void onPostExecute(byte[] gifbyte) {
                            if (gifbyte != null) {
                                Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                                if (gif != null) {
                                    Log.v("BaseActivity", "是gif图片");
                                    GifDrawable gifDrawable = null;
                                    try {
                                        gifDrawable = new GifDrawable(gifbyte);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    gifImageView2.setImageDrawable(gifDrawable);
                                } else {
                                    Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte,
                                            0, gifbyte.length);
                                    gifImageView2.setImageBitmap(gifBitmap);
                                }
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                }, 100);
                            }
                        }
                    }.execute();
                } else {
                    // A cached thumbnail path is read from the material itself and decoded as it
                    // is.
                    if (!TextUtils.isEmpty(content.getMaterials().get(position).getLocal())) {
                        Log.i("test", "local========================" + content.getMaterials().get(position).getLocal());
                        imgFile = new File(content.getMaterials().get(position).getLocal());
                    }

                    if (imgFile != null && imgFile.exists()) {// 只要有本地文件存在，则加载本地文件
                        ThreadHandlerHelper.ThreadHandler(
                                PublicNewsActivity.this, 1,
                                new ThreadHandlerListener() {
                                    @Override
                                    public void handlerMessageCallback(
                                            Message androidmsg) {

                                        if (androidmsg.what == 1) {
                                            Bitmap bm = BitmapFactory.decodeFile(content.getMaterials().get(position).getLocal());
                                            ivs.setImageBitmap(bm);

                                        }
                                    }
                                });

                    } else {// 本地没有则加载网络图片
                        if (!TextUtils.isEmpty(imgUrl)) {
                            final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                            final String fileUrl = imgUrl;
                            httpClient.get(fileUrl,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode,
                                                              Header[] headers,
                                                              byte[] responseBody) {
                                            // 请求成功 statusCode==200
                                            if (statusCode == 200
                                                    && responseBody.length > 0) {
                                                Bitmap bitmap;
                                                bitmap = BitmapFactory.decodeByteArray(
                                                        responseBody, 0,
                                                        responseBody.length);
                                                if (bitmap != null
                                                        && (bitmap.getWidth() != 0 || bitmap
                                                        .getHeight() != 0)) {
                                                    Log.i("test", "type=========5==========" + content.getType());
                                                    String imgDirPath = SaaSApplication
                                                            .getInstance()
                                                            .getMyFilesDir(
                                                                    "ChatImgs/"
                                                                            + MD5Util
                                                                            .MD5(groupid))
                                                            .getPath();
                                                    String imgName = UUID
                                                            .randomUUID().toString();
                                                    String local = FileUtil.byte2File(
                                                            responseBody, imgDirPath,
                                                            imgName);
                                                    // setMsgImg3 makes the square thumbnail, writes its
                                                    // path into this material of content, and saves the
                                                    // re-serialised body itself.
                                                    setMsgImg3(msg, local, ivs, content, position);
                                                    try {
                                                        messagebean.update(PublicNewsActivity.this,
                                                                msg);
                                                    } catch (Exception e) {
                                                        L.e("BaseActivity", e.toString());
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode,
                                                              Header[] headers,
                                                              byte[] responseBody,
                                                              Throwable error) {
                                            L.e("BaseActivity", "加载聊天图片["
                                                    + fileUrl + "]出错：" + "statusCode:"
                                                    + statusCode + ";Throwable:"
                                                    + error.toString());
                                        }
                                    });
                        }
                    }
                }
                // Each line opens MessageDetailActivity for its own material id.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PublicNewsActivity.this, MessageDetailActivity.class);
                        intent.putExtra("messageid", "" + content.getMaterials().get(position).getMaterialid());
                        startActivity(intent);
                    }
                });
                public_message.addView(convertView);
            }
        }
        // Types other than 1 to 5 leave view null, and null is what is returned.
        return view;
    }

    /**
     * Shrinks a downloaded file to a square thumbnail, saves it as PNG under ChatSmallImgs/<MD5 of
     * groupid>, records the path in the material at postion, rewrites the row's body from content
     * and updates the row, then shows the thumbnail, which appears even when saving throws.
     */
    private void setMsgImg3(final MessageDbBean msg, final String local, final ImageView msg_img, final Content content, final int postion) {
        Log.i("test", "density===================" + density);
        // Thumbnail side for a card row. 44 / (int) density is integer division, with (int) density
        // taken as at least 1: a 1080px screen at density 3 gives (1080 - 14) / 5 = 213px.
        int width = (wm.getDefaultDisplay().getWidth() - 44 / Math.max(1, (int) density)) / 5;
        // The same value is passed for width and height, so the requested bounds are square.
        final Bitmap bp = BitmapUtils.extractThumbnail2(local, width, width);
        ThreadHandlerHelper.ThreadHandler(this, 1,
                new ThreadHandlerListener() {
                    @Override
                    public void handlerMessageCallback(Message androidmsg) {
                        int what = androidmsg.what;
                        try {
                            if (what == 1) {
                                try {
                                    String imgDirPath = SaaSApplication
                                            .getInstance()
                                            .getMyFilesDir(
                                                    "ChatSmallImgs/"
                                                            + MD5Util.MD5(groupid))
                                            .getPath();
                                    String imgName = UUID.randomUUID()
                                            .toString();
                                    String filepath = imgDirPath + "/" + imgName;
                                    File file = new File(filepath);
                                    BufferedOutputStream bos;
                                    try {
                                        bos = new BufferedOutputStream(
                                                new FileOutputStream(file));
                                        bp.compress(Bitmap.CompressFormat.PNG, 100,
                                                bos);
                                        bos.flush();
                                        bos.close();
                                        // The path goes into the parsed Content object and the
                                        // row's body is replaced by its new JSON, so the next
                                        // getMsgView finds it on the material.
                                        content.getMaterials().get(postion).setLocal(filepath);
                                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                                        String s = gson.toJson(content);
                                        msg.setContent(s);
                                        messagebean.update(PublicNewsActivity.this,
                                                msg);
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                main_chatlog_scrollview
                                                        .fullScroll(ScrollView.FOCUS_DOWN);
                                            }
                                        }, 100);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // 显示小图
                                    msg_img.setImageBitmap(bp);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shrinks a downloaded cover to screen width by 0.7 of that height, saves it as PNG under
     * ChatSmallImgs/<MD5 of groupid>, records the path as the row's local and updates the row; the
     * bitmap is shown even when saving throws.
     */
    private void setMsgImg2(final MessageDbBean msg, final String local, final ImageView msg_img) {
        Log.i("test", "density===================" + density);
        // Cover width is the screen width minus 22 / (int) density pixels, (int) density taken as
        // at least 1, with height at 0.7 of it. Example: 1080px at density 3 gives 1080 - 7 = 1073
        // by 751.
        int width = wm.getDefaultDisplay().getWidth() - 22 / Math.max(1, (int) density);
        Bitmap bp = BitmapUtils.extractThumbnail2(local, width, (int) (width * 0.7));
        final Bitmap finalBp = bp;
        ThreadHandlerHelper.ThreadHandler(this, 1,
                new ThreadHandlerListener() {
                    @Override
                    public void handlerMessageCallback(Message androidmsg) {
                        int what = androidmsg.what;
                        try {
                            if (what == 1) {
                                try {
                                    String imgDirPath = SaaSApplication
                                            .getInstance()
                                            .getMyFilesDir(
                                                    "ChatSmallImgs/"
                                                            + MD5Util.MD5(groupid))
                                            .getPath();
                                    String imgName = UUID.randomUUID()
                                            .toString();
                                    String filepath = imgDirPath + "/" + imgName;
                                    File file = new File(filepath);
                                    FileOutputStream out = new FileOutputStream(file);
                                    // PNG is lossless and Bitmap.compress ignores the quality
                                    // argument for it, so the 90 changes nothing.
                                    finalBp.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    out.flush();
                                    out.close();
                                    msg.setLocal(filepath);
                                    DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                                    messagebean.update(PublicNewsActivity.this, msg);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    }, 100);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // 显示小图
                                msg_img.setImageBitmap(finalBp);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Saves the given bitmap as a full-quality PNG under ChatSmallImgs/<MD5 of groupid> and
     * records the path as the row's local; nothing is drawn on screen.
     */
    private void setgifImg(final MessageDbBean msg, final Bitmap bp) {
        ThreadHandlerHelper.ThreadHandler(this, 1,
                new ThreadHandlerListener() {
                    @Override
                    public void handlerMessageCallback(Message androidmsg) {
                        int what = androidmsg.what;
                        try {
                            if (what == 1) {
                                try {
                                    String imgDirPath = SaaSApplication
                                            .getInstance()
                                            .getMyFilesDir(
                                                    "ChatSmallImgs/"
                                                            + MD5Util.MD5(groupid))
                                            .getPath();
                                    String imgName = UUID.randomUUID()
                                            .toString();
                                    String filepath = imgDirPath + "/" + imgName;
                                    File file = new File(filepath);
                                    BufferedOutputStream bos;
                                    try {
                                        bos = new BufferedOutputStream(
                                                new FileOutputStream(file));
                                        bp.compress(Bitmap.CompressFormat.PNG, 100,
                                                bos);
                                        bos.flush();
                                        bos.close();
                                        msg.setLocal(filepath);
                                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                                        messagebean.update(PublicNewsActivity.this,
                                                msg);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Makes the bubble thumbnail for a still image: the file is reduced within 110 × 220 dp (220 ×
     * 440 px at density 2), drawn into bgbaseright for own messages and bgbaseleft otherwise,
     * saved as PNG, recorded as smalllocal, then shown and scrolled to.
     */
    private void setMsgImg(final MessageDbBean msg, final String local,
                           final ImageView msg_img, final boolean isself) {
        final Bitmap in = BitmapUtils.extractThumbnail(local, (int) (110 * density),
                (int) (220 * density));

        ThreadHandlerHelper.ThreadHandler(this, 1,
                new ThreadHandlerListener() {
                    @Override
                    public void handlerMessageCallback(Message androidmsg) {
                        int what = androidmsg.what;
                        try {
                            if (what == 1) {
                                Bitmap bp = WeChatImageClippingHelper
                                        .CreateImage(isself ? bgbaseright
                                                : bgbaseleft, in);
                                try {
                                    String imgDirPath = SaaSApplication
                                            .getInstance()
                                            .getMyFilesDir(
                                                    "ChatSmallImgs/"
                                                            + MD5Util.MD5(groupid))
                                            .getPath();
                                    String imgName = UUID.randomUUID()
                                            .toString();
                                    String filepath = imgDirPath + "/" + imgName;
                                    File file = new File(filepath);
                                    BufferedOutputStream bos;
                                    try {
                                        bos = new BufferedOutputStream(
                                                new FileOutputStream(file));
                                        bp.compress(Bitmap.CompressFormat.PNG, 100,
                                                bos);
                                        bos.flush();
                                        bos.close();
                                        // Stored as smalllocal, the path getMsgView decodes for
                                        // cached image rows.
                                        msg.setSmalllocal(filepath);
                                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                                        messagebean.update(PublicNewsActivity.this,
                                                msg);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // 显示小图
                                    msg_img.setImageBitmap(bp);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            main_chatlog_scrollview
                                                    .fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    }, 100);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Bubble width grows with clip length in three slopes and stops growing at 60 s: a 60 dp base,
     * then 8 dp per second up to 10 s, 2 dp per second up to 30 s and 1 dp per second up to 60 s.
     */
    private void setVioceFrameLayoutWidth(int duration, FrameLayout fl) {
        android.view.ViewGroup.LayoutParams ps = fl.getLayoutParams();
        int mind = (int) (60 * density);
        float firstp = 8 * density;
        float secondp = 2 * density;
        float thirdp = 1 * density;
        // Worked at density 2 (base 120 px): 5 s gives 120 + 80 = 200 px, 20 s gives 160 + 120 +
        // 40 = 320 px, 45 s gives 160 + 120 + 80 + 30 = 390 px, and 90 s hits the cap of 420 px.
        if (duration <= 10) {
            ps.width = mind + (int) (duration * firstp);
        } else if (duration > 10 && duration <= 30) {
            ps.width = (int) (10 * firstp) + mind
                    + (int) ((duration - 10) * secondp);
        } else if (duration > 30 && duration <= 60) {
            ps.width = (int) (10 * firstp) + mind + (int) (20 * secondp)
                    + (int) ((duration - 30) * thirdp);
        } else
            ps.width = (int) (10 * firstp) + mind + (int) (20 * secondp)
                    + (int) (30 * thirdp);
        fl.setLayoutParams(ps);
    }

    /**
     * One dot per pager page, 8 × 8 px with 10 px side margins; the dots of the two blank end
     * pages are hidden, and dot 1, the first emoji page, starts highlighted. Example: 3 emoji
     * pages give 5 dots, of which 1 to 3 are visible.
     */
    private void Init_Point() {

        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getBaseContext());
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }
    }

    /**
     * Pages are a blank view, one 7-column grid per emoji list, and another blank view, so 3 lists
     * give 5 pages; every grid reports taps to this activity's onItemClick.
     */
    private void Init_viewPager() {
        pageViews = new ArrayList<View>();
        // 左侧空白页
        View nullView1 = new View(getBaseContext());
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);
        faceAdapters = new ArrayList<FaceAdapter>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(getBaseContext());
            FaceAdapter adapter = new FaceAdapter(getBaseContext(), emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        // 右侧空白页
        View nullView2 = new View(getBaseContext());
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);

    }

    /**
     * Opens on page 1, the first emoji grid, with current 0 pointing at its adapter.
     */
    private void Init_Data() {
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));

        vp_face.setCurrentItem(1);
        current = 0;
        vp_face.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Pager index minus one gives the adapter index, because page 0 is blank.
                current = arg0 - 1;
                // 判断是否是最后一页[0,1,2,3,0]
                draw_Point(arg0);
                // Landing on a blank end page bounces back: page 0 goes to 1 and the last page to
                // the one before it. With 5 pages, reaching 4 returns to 3 and highlights dot 3.
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vp_face.setCurrentItem(arg0 + 1);// 第二屏
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_face.setCurrentItem(arg0 - 1);// 倒数第二屏
                        pointViews.get(arg0 - 1).setBackgroundResource(
                                R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 绘制表情指示器小圆点
     *
     * @param index 当前的位置
     */
    public void draw_Point(int index) {
        // Dot 0 is skipped; it belongs to the blank first page and stays hidden. Only the dot at
        // index is drawn with d2.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * Handles a tap on an emoji grid cell; current selects the adapter of the visible page, so
     * pager page k maps to faceAdapters[k − 1].
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        ChatEmoji emoji = null;
        emoji = (ChatEmoji) faceAdapters.get(current).getItem(arg2);

        // 以下为删除键的处理
        if (emoji.getId() == R.drawable.face_del_icon) {
            // Delete key: text.substring(selection − 1) runs to the end of the text, so it equals
            // "]" only when the cursor sits after a closing bracket that ends the text; then
            // everything from the last "[" to the cursor is removed, e.g. "hi[smile]" becomes
            // "hi". Otherwise one character before the cursor goes, and nothing at position 0.
            int selection = sendmessagetext.getSelectionStart();
            String text = sendmessagetext.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1);
                if ("]".equals(text2)) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    sendmessagetext.getText().delete(start, end);
                    return;
                }
                sendmessagetext.getText().delete(selection - 1, selection);
            }
        }
        // A cell with a character code is appended as an image span at the end of the text, not at
        // the cursor; mListener, when set, is told about it first.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            if (mListener != null)
                mListener.onCorpusSelected(emoji);
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .addFace(getBaseContext(), emoji.getId(), emoji.getCharacter(), density);
            sendmessagetext.append(spannableString);
        }
    }

    /**
     * Unregisters every chat event handler before the activity goes, so no onChatMessage reaches
     * it afterwards.
     */
    @Override
    public void onDestroy() {
        // 页面销毁时，取消注册该监听器
        SaaSApplication.getInstance();
        SaaSApplication.chatEventHandlerUtil.removeAllEventHandler();
        super.onDestroy();
    }

    private ChatActivity.OnCorpusSelectedListener mListener;

    /**
     * Image entries added by getMsgView in build order, for both GIFs and still images, and handed
     * whole to PicActivity on a tap.
     */
    private List<PicItem> piclist = new ArrayList<PicItem>();
}
