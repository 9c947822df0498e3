/*
 * Builds a scrolling history of messages for the subscription stored in shared preferences,
 * fetched from the server one page at a time. onCreate resolves the subscription, the conversation
 * key groupid and the display metrics, requests the first page through getPublicMessage, and wires
 * the refresh view to request later pages while hasnextpage holds. Each page's Content items
 * become throwaway MessageDbBean records, pass through isShowChatTime to decide whether a
 * timestamp shows, and are turned into rows by getMsgView, which appends them to
 * main_chatlog_Layout. getMsgView branches on content types 1 to 5 and loads images, GIFs and
 * audio from a local path or by download, saving files under app directories and writing the
 * record back through DbHelper; the setMsgImg helpers scale and store image thumbnails. The paging
 * cursor messageid, the timestamp window fields and piclist are shared by all of these calls and
 * carry over across pages.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.PicItem;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.Content;
import com.zalletia.saas.remote.dtos.Subscription;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.BitmapUtils;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.FaceConversionUtil;
import com.zalletia.saas.util.FileUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.util.WeChatImageClippingHelper;
import com.zalletia.saas.view.RefreshLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements both refresh callbacks, but onRefresh only logs and onLoad is empty, so new pages
 * arrive only through the refresh view's click handler set up in onCreate.
 */
public class HistoyMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener
{

    /**
     * Bubble backgrounds decoded once in onCreate from chat_left and chat_right_img. setMsgImg
     * draws image thumbnails inside one of them, choosing bgbaseleft when its isself argument is
     * true and bgbaseright otherwise.
     */
    private Bitmap bgbaseleft, bgbaseright;
    /**
     * 列表
     */
    private LinearLayout main_chatlog_Layout;
    /**
     * ScrollView
     */
    private ScrollView main_chatlog_scrollview;
    /**
     * Paging cursor sent to historymessage. It starts at "0" for the first request, and every
     * non-empty page overwrites it item by item, so after the loop it holds the messageid of the
     * page's last element and the next request continues from there. A page with no items leaves
     * it unchanged.
     */
    private String messageid = "0";
    /**
     * Read from shared preferences under "subscriptions" in onCreate. onCreate calls
     * getSubscriptionid on it right away, so a stored subscription is a precondition for opening
     * this screen; getMsgView also reads its big head image for rows from other senders.
     */
    private Subscription subscription;
    private Gson gson;
    /**
     * Conversation key made of "public_", the subscription id and the current user id. Its MD5
     * names the per-conversation folders under ChatImgs/ and ChatSmallImgs/. The records built for
     * display carry only the fixed group "public_", not this value.
     */
    private String groupid;
    /**
     * One client shared by every image and audio download in getMsgView. In loopj's
     * AsyncHttpClient constructor the arguments are the fixNoHttpResponseException flag, here
     * false, then HTTP port 80 and HTTPS port 443.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
    // 上一页返回满10条时认为还有下一页
    private boolean hasnextpage = false;
    /**
     * Tap target for loading the next page. It is set to GONE once a tap finds hasnextpage false,
     * and after that it cannot be tapped again on this screen instance.
     */
    private TextView refresh;
    /**
     * Screen density from the resource display metrics. It scales the emoji size in text messages
     * and the thumbnail bounds in setMsgImg. After truncation to an int of at least 1, it also
     * sets the margin pw in setMsgImg2 and setMsgImg3.
     */
    float density;
    /**
     * Used only for the default display's width in pixels, which sets the article thumbnail sizes
     * in setMsgImg2 and setMsgImg3.
     */
    WindowManager wm;
    /**
     * Holds one PicItem per type 2 message view, appended as each view is built, in display order
     * across all pages, and never cleared. Image and GIF click handlers pass the whole list as
     * "pics" together with the tapped row's uuid, so the viewer receives every picture built so
     * far.
     */
    private List<PicItem> piclist = new ArrayList<PicItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "历史消息");
        setContentView(R.layout.activity_history_message);
        subscription = getSharedPreferences().getObject("subscriptions", null);
        gson = new Gson();

        // Only density is taken from these metrics; the new DisplayMetrics object is replaced at
        // once by the resources' own instance.
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        density = dm.density;

        main_chatlog_Layout = (LinearLayout) findViewById(R.id.public_message);
        main_chatlog_scrollview = (ScrollView) findViewById(R.id.activity_main_chatlog_scrollview);
        groupid = "public_" + subscription.getSubscriptionid() + getCurrent().getUserid();
        bgbaseleft = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_left);
        bgbaseright = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_right_img);
        refresh = (TextView) findViewById(R.id.refresh);
        // The first page is requested before the click listener is attached. The request is
        // asynchronous, so its rows are added later in the success callback, which needs gson,
        // density, wm and the bubble bitmaps already set above.
        getPublicMessage();
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every path below ends the loading state: the success and failure callbacks of
                // the request, and the branch taken when no further page is expected.
                T.showLoading(HistoyMessageActivity.this, "正在加载数据");
                if (hasnextpage)
                {
                    // Requests the page after the current messageid cursor for the current user
                    // and subscription. The handler repeats the logic of getPublicMessage and also
                    // ends the loading state.
                    SaaSClient.historymessage(HistoyMessageActivity.this, messageid, getCurrent().getUserid(), subscription.getSubscriptionid(), new HttpResponseHandler<Content[]>()
                    {
                        @Override
                        public void onSuccess(Content[] result)
                        {
                            T.hideLoading();
                            Log.i("test", "result==================" + result.length);
                            if (result.length > 0)
                            {
                                // A page of 10 or more items means another page may follow. For
                                // example, 10 items set hasnextpage true, while 7 set it false, so
                                // the next tap hides the refresh view. The check sits inside the
                                // non-empty branch, so an empty page leaves the flag as it was and
                                // the refresh view stays visible.
                                if (result.length >= 10)
                                    hasnextpage = true;
                                else
                                    hasnextpage = false;
                                for (int i = 0; i < result.length; i++)
                                {
                                    // Each Content is wrapped in a MessageDbBean used only to feed
                                    // getMsgView, with fixed rid 111111, type 9, group "public_",
                                    // id 0 and an empty sendid. The empty sendid makes getMsgView
                                    // treat the message as not sent by the current user, unless
                                    // that user's id also converts to an empty string.
                                    MessageDbBean mb = new MessageDbBean();
                                    messageid = "" + result[i].getMessageid();
                                    mb.setRid(111111);
                                    // The content is stored as JSON, and getMsgView parses it back
                                    // with the same Gson instance to read the type, message and
                                    // materials.
                                    mb.setContent(gson.toJson(result[i]));
                                    mb.setContenttype(result[i].getType());
                                    mb.setGroupid("public_");
                                    mb.setType(9);
                                    mb.setSendid(String.valueOf(""));
                                    mb.setSendtime(result[i].getTime());
                                    mb.setId(0);
                                    boolean isshowchattime = false;
                                    // Only messages with a non-empty send time take part in the
                                    // timestamp grouping. Others get isshowchattime false and do
                                    // not move the window kept by isShowChatTime.
                                    if (!TextUtils.isEmpty(mb.getSendtime()))
                                    {
                                        long chatTime = TimeUtil.getDateTime(mb.getSendtime()).getTime();
                                        isshowchattime = isShowChatTime(chatTime, 0);
                                    }
                                    // Each view gets a fresh random UUID. It is used as the image
                                    // view tag and as the PicItem uuid, which the picture viewer
                                    // receives as "id".
                                    main_chatlog_Layout.addView(getMsgView(UUID.randomUUID().toString(), mb, isshowchattime));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String error)
                        {

                            // Base handling runs first, then the loading state ends. hasnextpage
                            // and messageid stay as they were, so a later tap retries the same
                            // page.
                            super.onFailure(code, error);
                            T.hideLoading();
                        }
                    });
                }
                else
                {
                    // No further page is expected: the loading state ends at once, the refresh
                    // view is removed with GONE, and a long toast is shown.
                    T.hideLoading();
                    refresh.setVisibility(View.GONE);
                    Toast.makeText(HistoyMessageActivity.this, "没有数据了", Toast.LENGTH_LONG).show();
                }
            }
        });
 }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh does nothing here besides logging; the method exists to satisfy
        // SwipeRefreshLayout.OnRefreshListener.
        Log.i("test", "onRefresh===================");
    }

    /**
     * Upper end of the current timestamp window, in epoch milliseconds; 0 means no message has
     * been grouped yet.
     */
    private long lastBeginChatTime = 0;

    /**
     * Lower end of the window, kept equal to lastBeginChatTime minus jgChatTime.
     */
    private long lastEndChatTime = 0;

    /**
     * Window width: 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private long jgChatTime = 5 * 60 * 1000;

    /**
     * Decides whether a message's time label shows by keeping one window that stretches five
     * minutes back from the last message that showed its time. With asc 0, a time inside
     * [lastEndChatTime, lastBeginChatTime] is hidden, and any other time is shown and starts a new
     * window. Example: 12:00:00 shows and sets the window to 11:55:00–12:00:00; 11:57:00 is
     * hidden; 11:50:00 shows and moves the window to 11:45:00–11:50:00; 12:01:00 lies above the
     * window, so it shows too. The fields persist across pages. Both calls in this class pass 0;
     * any other asc returns false.
     */
    private boolean isShowChatTime(long chatTime, int asc)
    {
        boolean showTime = true;
        if (asc == 0)
        {

            // The first timed message always shows and anchors the window.
            if (lastBeginChatTime == 0)
            {
                lastBeginChatTime = chatTime;
                lastEndChatTime = lastBeginChatTime - jgChatTime;
            }
            else
            {
                // Both ends are inclusive, and hidden messages do not move the window. For
                // messages one minute apart going back from 12:00:00, labels show at 12:00:00 and
                // 11:54:00, and the five between are hidden.
                if (lastBeginChatTime >= chatTime && lastEndChatTime <= chatTime)
                {
                    showTime = false;
                }
                else
                {
                    lastBeginChatTime = chatTime;
                    lastEndChatTime = lastBeginChatTime - jgChatTime;
                }
            }

        }
        else
        {
            showTime = false;
        }
        return showTime;
    }

    /**
     * 获取公共号消息
     */
    private void getPublicMessage()
    {
        // Requests a page with the current messageid cursor, which is "0" because onCreate is the
        // only caller, and appends its rows. Unlike the click handler, it has no loading state to
        // end. It reads the subscription again into a local that shadows the field, and the
        // request uses that local's id.
        Subscription subscription = getSharedPreferences().getObject("subscriptions", null);
        String pid = "";
        if (subscription != null)
        {
            pid = subscription.getSubscriptionid() + "";
        }
        SaaSClient.historymessage(HistoyMessageActivity.this, messageid, getCurrent().getUserid(), subscription.getSubscriptionid(), new HttpResponseHandler<Content[]>()
        {
            @Override
            public void onSuccess(Content[] result)
            {
                Log.i("test", "result==================" + result.length);
                if (result.length > 0)
                {
                    // Uses the same page-size rule as the click handler: 10 or more items keep
                    // paging open.
                    if (result.length >= 10)
                    {
                        hasnextpage = true;
                    }
                    else
                    {
                        hasnextpage = false;
                    }
                    // Rows are appended in the order the server returns them, and the cursor ends
                    // at the last item's id.
                    for (int i = 0; i < result.length; i++)
                    {
                        messageid = "" + result[i].getMessageid();
                        MessageDbBean mb = new MessageDbBean();
                        mb.setRid(111111);
                        mb.setContent(gson.toJson(result[i]));
                        mb.setContenttype(result[i].getType());
                        mb.setGroupid("public_");
                        mb.setType(9);
                        mb.setSendid(String.valueOf(""));
                        mb.setSendtime(result[i].getTime());
                        mb.setId(0);
                        boolean isshowchattime = false;
                        if (!TextUtils.isEmpty(mb.getSendtime()))
                        {
                            long chatTime = TimeUtil.getDateTime(mb.getSendtime()).getTime();
                            isshowchattime = isShowChatTime(chatTime, 0);//是否显示发送时间
                        }
                        main_chatlog_Layout.addView(getMsgView(UUID.randomUUID().toString(), mb, isshowchattime));
                    }
                }
            }

            @Override
            public void onFailure(int code, String error)
            {

                // Only the base handling runs. No row is added and hasnextpage stays false, so the
                // first tap on the refresh view hides it.
                super.onFailure(code, error);
            }

        });
    }

    /**
     * 显示公共号线性布局
     */
    private View getMsgView(String uuid, final MessageDbBean msg, boolean isshowchattime)
    {
        // Builds one row for msg and returns it without attaching it; the caller adds it to the
        // list. The Content is parsed from msg's JSON, and its type picks the layout: 1 to 3 use a
        // chat bubble on the left or right by sender, 4 a single-article card, and 5 a
        // multi-article card with extra rows. For any other type, view stays null. Media loads
        // start here but finish in callbacks that fill the returned view later.
        View view = null;
        final Content content = gson.fromJson(msg.getContent(), Content.class);
        if (content.getType() == 1 || content.getType() == 2 || content.getType() == 3)
        {
            // The sender check compares the stored sendid with the current user id in string form.
            // The result picks the bubble side, the header image and the audio isself tag.
            boolean isself = msg.getSendid().equals(String.valueOf(getCurrent().getUserid()));
            if (isself)
            {//是自己
                // Each inflate passes the list as parent with attachToRoot false, so the row gets
                // layout params from the list without being attached here. The chat container gets
                // a fixed 35 px top padding in both variants.
                view = getLayoutInflater().inflate(R.layout.activity_chat_item, main_chatlog_Layout, false);
                LinearLayout ll_chat_right = (LinearLayout) view.findViewById(R.id.ll_chat);
                ll_chat_right.setPadding(0, 35, 0, 0);
            }
            else
            {//不是自己
                view = getLayoutInflater().inflate(R.layout.activity_chat_mag_left, main_chatlog_Layout, false);
                LinearLayout ll_chat_left = (LinearLayout) view.findViewById(R.id.ll_chat_left);
                ll_chat_left.setPadding(0, 35, 0, 0);
            }


            // The label is filled whenever a send time exists, but it is only hidden when
            // isshowchattime is false; otherwise the layout's own visibility applies. Messages
            // without a send time leave the label untouched.
            TextView msg_sendtime = (TextView) view.findViewById(R.id.chat_msg_sendtime);
            if (!TextUtils.isEmpty(msg.getSendtime()))
            {
                long chatTime = TimeUtil.getDateTime(msg.getSendtime()).getTime();
                if (!isshowchattime)
                {
                    msg_sendtime.setVisibility(View.GONE);
                }
                String timeString = TimeUtil.getChatTime(chatTime);
                msg_sendtime.setText(timeString);
            }

            ImageView msg_userhead = (ImageView) view.findViewById(R.id.chat_msg_userhead);
            if (isself)
            {
                // The own avatar loads asynchronously from the current user's image URL, cached at
                // a path named by the URL's MD5 under AddressHeadImgs, with icon_loading shown
                // meanwhile. The click listener that opens LinkManDetailActivity for the current
                // user is attached only when that URL is non-empty.
                if (!TextUtils.isEmpty(getCurrent().getImg()))
                {
                    AsynImageLoader2 loader = new AsynImageLoader2();
                    String fileName = MD5Util.MD5(getCurrent().getImg());
                    String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                    loader.showImageAsyn2(HistoyMessageActivity.this, msg_userhead, localpath, getCurrent().getImg(), R.drawable.icon_loading);

                    msg_userhead.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent detailintent = new Intent(HistoyMessageActivity.this, LinkManDetailActivity.class);
                            detailintent.putExtra("userid", getCurrent().getUserid());
                            HistoyMessageActivity.this.startActivity(detailintent);
                        }
                    });
                }
            }
            else
            {
                // Other senders show the subscription's big head image the same way. When that URL
                // is empty, they show the icon_public drawable, rounded through PicUtil with
                // radius 85.
                if (!TextUtils.isEmpty(subscription.getBigHeadImg()))
                {
                    AsynImageLoader2 loader = new AsynImageLoader2();
                    String fileName = MD5Util.MD5(subscription.getBigHeadImg());
                    String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                    loader.showImageAsyn2(HistoyMessageActivity.this, msg_userhead, localpath, subscription.getBigHeadImg(), R.drawable.icon_loading);
                }
                else
                {
                    Bitmap bmp = BitmapFactory.decodeResource(HistoyMessageActivity.this.getResources(), R.drawable.icon_public);
                    Bitmap bp = PicUtil.getRoundedCornerBitmap(bmp, 85);
                    msg_userhead.setImageBitmap(bp);
                }
            }

            switch (content.getType())
            {
                case 1://文字消息
                {
                    TextView msg_text = (TextView) view.findViewById(R.id.chat_msg_text);
                    // Text goes through FaceConversionUtil, which returns a SpannableString built
                    // from the message with size 40 and the screen density. The text view is then
                    // made visible.
                    SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(getBaseContext(), content.getMessage(), 40, density);
                    msg_text.setText(spannableString);
                    msg_text.setVisibility(View.VISIBLE);
                    break;
                }
                case 2://图片消息
                {

                    //判断是否是GIF
                    final ImageView msg_img = (ImageView) view.findViewById(R.id.chat_msg_img);
                    // GIF detection is only a case-sensitive check that the message URL ends in
                    // "gif": a URL ending ".gif" takes this branch, and one ending ".GIF" takes
                    // the still-image branch. The GIF goes to the info_gif view, while msg_img
                    // keeps its layout visibility.
                    if (content.getMessage().endsWith("gif"))
                    {
                        //gif
                        final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.info_gif);
                        gifImageView.setVisibility(View.VISIBLE);

                        File imgFile = null;
                        msg_img.setTag(uuid);
                        if (!TextUtils.isEmpty(msg.getLocal()))
                        {
                            imgFile = new File(msg.getLocal());
                        }

                        // The PicItem is added before any loading, so piclist order matches row
                        // order even if downloads finish out of order. Its local path starts as
                        // msg's and is filled in after a download is saved.
                        final PicItem picItem = new PicItem();
                        picItem.setId(msg.getId());
                        picItem.setUuid(uuid);
                        picItem.setLoacl(msg.getLocal());
                        picItem.setUrl(content.getMessage());
                        picItem.setTime(msg.getSendtime());
                        piclist.add(picItem);
                        msg_img.setTag(uuid);
                        // A local file is read whole into an array sized by the file length.
                        // Movie.decodeByteArray serves only as a check that the bytes decode as an
                        // animation; if it returns null, nothing is shown and no click handler is
                        // set. GifDrawable does the actual rendering.
                        if (imgFile != null && imgFile.exists())
                        {
                            FileInputStream in = null;
                            try
                            {
                                in = new FileInputStream(imgFile);
                                byte[] gifbyte = new byte[(int)imgFile.length()];
                                in.read(gifbyte);
                                in.close();
                                Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                                if (gif != null)
                                {//是gif图片
                                    Log.v("BaseActivity", "是gif图片");

                                    GifDrawable gifDrawable = null;
                                    try
                                    {
                                        gifDrawable = new GifDrawable(gifbyte);
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    gifImageView.setImageDrawable(gifDrawable);

                                    // Opens PicActivity with this row's uuid, the whole piclist
                                    // and the message record; both the list and msg are cast to
                                    // Serializable for the intent. The size check always passes
                                    // here because this row's PicItem was added above.
                                    gifImageView.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            if (piclist.size() > 0)
                                            {

                                                Intent intent = new Intent(HistoyMessageActivity.this, PicActivity.class);

                                                intent.putExtra("id", uuid);
                                                intent.putExtra("pics", (Serializable) piclist);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("messageDbBean", (Serializable)msg);
                                                intent.putExtras(bundle);
                                                HistoyMessageActivity.this.startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            } catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // With no local copy, the URL is downloaded on an AsyncTask worker
                            // thread. The GIF is rendered in onPostExecute on the main thread,
                            // where it is also saved and the record updated.
                            final String imgUrl = content.getMessage();

                            new AsyncTask<Void, Void, byte[]>()
                            {
                                protected byte[] doInBackground(Void... params)
                                {
                                    URL url = null;
                                    byte[] gifbyte = null;
                                    HttpURLConnection conn = null;
                                    try
                                    {
                                        url = new URL(imgUrl);

                                        conn = (HttpURLConnection)url.openConnection();

                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                        // getInputStream is opened before the status check. For
                                        // error statuses, HttpURLConnection throws an IOException
                                        // there, which is caught below and leaves gifbyte null;
                                        // any other status except 200 returns null explicitly.
                                        InputStream in = conn.getInputStream();

                                        if (conn.getResponseCode() != 200)
                                        {
                                            Log.i("BaseActivity", "连接不成功");
                                            return null;
                                        }

                                        byte[] buffer = new byte[1024];
                                        int len = -1;
                                        // Copies at most 1024 bytes per read until read returns -1
                                        // at end of stream; a 2500-byte body needs at least three
                                        // reads.
                                        while ((len = in.read(buffer)) > 0)
                                        {
                                            out.write(buffer, 0, len);
                                        }
                                        gifbyte = out.toByteArray();
                                    } catch (MalformedURLException e)
                                    {
                                        e.printStackTrace();
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    } finally
                                    {
                                        if (conn != null)
                                            conn.disconnect();
                                    }
                                    // Null means the URL was malformed, the connection failed or
                                    // the status was not 200. The connection is disconnected in
                                    // every case where it was opened.
                                    return gifbyte;
                                }

                                protected void onPostExecute(byte[] gifbyte)
                                {
                                    // A failed download leaves the GIF view empty, with no click
                                    // handler.
                                    if (gifbyte != null)
                                    {
                                        Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                                        if (gif != null)
                                        {//是gif图片
                                            Log.v("BaseActivity", "是gif图片");

                                            GifDrawable gifDrawable = null;
                                            try
                                            {
                                                gifDrawable = new GifDrawable(gifbyte);
                                            } catch (IOException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            gifImageView.setImageDrawable(gifDrawable);

                                            // 保存gif到本地并更新消息记录
                                            String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatSmallImgs/" + MD5Util.MD5(groupid)).getPath();
                                            // The downloaded GIF is written under
                                            // ChatSmallImgs/MD5(groupid) with a random UUID name
                                            // and no extension. msg's local path is set to that
                                            // path even if FileUtil.byte2File2 returns an empty
                                            // result, while the PicItem only takes a non-empty
                                            // result. As a result, the viewer can be opened from
                                            // this row only after a successful write.
                                            String imgName = UUID.randomUUID().toString();
                                            String filepath = imgDirPath + "/" + imgName;
                                            String local = FileUtil.byte2File2(gifbyte, filepath, imgName);
                                            msg.setLocal(filepath);
                                            if (!TextUtils.isEmpty(local))
                                            {
                                                picItem.setLoacl(local);
                                            }
                                            // Writes msg, now carrying the saved path, back
                                            // through DbHelper; the records built by this activity
                                            // have id 0.
                                            DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                                            messagebean.update(HistoyMessageActivity.this, msg);

                                            gifImageView.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    if (piclist.size() > 0 && !TextUtils.isEmpty(picItem.getLoacl()))
                                                    {

                                                        Intent intent = new Intent(HistoyMessageActivity.this, PicActivity.class);

                                                        intent.putExtra("id", uuid);
                                                        intent.putExtra("pics", (Serializable) piclist);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("messageDbBean", (Serializable)msg);
                                                        intent.putExtras(bundle);
                                                        HistoyMessageActivity.this.startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                        else
                                        {//不是gif图片
                                            // Bytes that Movie cannot decode are shown as a plain
                                            // bitmap in the GIF view. On this path nothing is
                                            // saved and the record is not updated.
                                            Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte, 0, gifbyte.length);
                                            gifImageView.setImageBitmap(gifBitmap);

                                            gifImageView.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    if (piclist.size() > 0 && TextUtils.isEmpty(picItem.getLoacl()))
                                                    {

                                                        Intent intent = new Intent(HistoyMessageActivity.this, PicActivity.class);

                                                        intent.putExtra("id", uuid);
                                                        intent.putExtra("pics", (Serializable) piclist);

                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("messageDbBean", (Serializable)msg);
                                                        intent.putExtras(bundle);
                                                        HistoyMessageActivity.this.startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }.execute();
                        }
                      }
                    else
                    {
                        // Still image: msg_img is shown and the PicItem is registered the same way
                        // as for GIFs. The bitmap then comes from the local file if it exists, or
                        // from a download.
                        msg_img.setVisibility(View.VISIBLE);
                        File imgFile = null;
                        msg_img.setTag(uuid);
                        if (!TextUtils.isEmpty(msg.getLocal()))
                        {
                            imgFile = new File(msg.getLocal());
                        }

                        final PicItem picItem = new PicItem();
                        picItem.setId(msg.getId());
                        picItem.setUuid(uuid);
                        picItem.setLoacl(msg.getLocal());
                        picItem.setUrl(content.getMessage());
                        picItem.setTime(msg.getSendtime());
                        piclist.add(picItem);
                        msg_img.setTag(uuid);
                        if (imgFile != null && imgFile.exists())
                        {
                            // The decode runs inside the ThreadHandlerHelper callback, which acts
                            // only on what == 1, the value passed as the second argument. The file
                            // is decoded at full size, since no options are given.
                            ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener()
                            {
                                @Override
                                public void handlerMessageCallback(Message androidmsg)
                                {
                                    if (androidmsg.what == 1)
                                    {
                                        Bitmap bm = BitmapFactory.decodeFile(msg.getLocal());
                                        msg_img.setImageBitmap(bm);

                                        msg_img.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (piclist.size() > 0 && !TextUtils.isEmpty(picItem.getLoacl()))
                                                {

                                                    Intent intent = new Intent(HistoyMessageActivity.this, PicActivity.class);

                                                    intent.putExtra("id", uuid);
                                                    intent.putExtra("pics", (Serializable) piclist);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("messageDbBean", (Serializable)msg);
                                                    intent.putExtras(bundle);
                                                    HistoyMessageActivity.this.startActivity(intent);
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                        }
                        else
                        {
                            // An empty URL skips loading entirely, leaving the image view empty
                            // and without a click handler.
                            final String imgUrl = content.getMessage();
                            if (!TextUtils.isEmpty(imgUrl))
                            {
                                final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                                httpClient.get(imgUrl, new AsyncHttpResponseHandler()
                                {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                    {
                                        // A download counts only with status 200, a non-empty
                                        // body, and bytes that decode to a bitmap with a non-zero
                                        // width or height. Anything else leaves the view empty
                                        // without logging.
                                        if (statusCode == 200 && responseBody.length > 0)
                                        {
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                                            if (bitmap != null && (bitmap.getWidth() != 0 || bitmap.getHeight() != 0))
                                            {
                                                Log.i("test", "type===================" + content.getType());
                                                // The original bytes go to ChatImgs/MD5(groupid)
                                                // under a random name. setMsgImg then builds and
                                                // stores the framed thumbnail from that file,
                                                // passing isself true, which selects bgbaseleft.
                                                String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatImgs/" + MD5Util.MD5(groupid)).getPath();
                                                String imgName = UUID.randomUUID().toString();
                                                String local = FileUtil.byte2File(responseBody, imgDirPath, imgName);
                                                setMsgImg(msg, local, msg_img, true);
                                                // The PicItem takes the path of the original file,
                                                // not the thumbnail, so the viewer opens the full
                                                // image.
                                                if (!local.equals(""))
                                                {
                                                    picItem.setLoacl(local);
                                                }

                                                // The click handler is attached only after a
                                                // successful download and decode, so rows whose
                                                // image failed to load have none.
                                                msg_img.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        if (piclist.size() > 0 && !TextUtils.isEmpty(picItem.getLoacl()))
                                                        {

                                                            Intent intent = new Intent(HistoyMessageActivity.this, PicActivity.class);

                                                            intent.putExtra("id", uuid);
                                                            intent.putExtra("pics", (Serializable) piclist);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putSerializable("messageDbBean", (Serializable)msg);
                                                            intent.putExtras(bundle);
                                                            HistoyMessageActivity.this.startActivity(intent);
                                                        }
                                                    }
                                                });

                                                // The record update is wrapped, so a database error
                                                // is only logged and the view stays as set.
                                                try
                                                {
                                                    messagebean.update(HistoyMessageActivity.this, msg);
                                                } catch (Exception e)
                                                {
                                                    L.e("BaseActivity", e.toString());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                    {
                                        // Failures are only logged with the URL, status and error;
                                        // the row keeps an empty image.
                                        L.e("BaseActivity", "加载聊天图片[" + imgUrl + "]出错：statusCode:" + statusCode + ";Throwable:" + error.toString());
                                    }
                                });
                            }
                        }
                    }

                    break;
                }
                case 3://语音消息

                    // Audio rows show msg_audio and store data on it under resource-id tag keys:
                    // "me" or "other" for the sender, the local file path once known, and, for
                    // unread messages, the unread marker view.
                    FrameLayout chat_msg_con = (FrameLayout) view.findViewById(R.id.chat_msg_con);
                    final TextView lengthmsg = (TextView) view.findViewById(R.id.chat_msg_audio_length);
                    final ImageView msg_audio = (ImageView) view.findViewById(R.id.chat_msg_audio);
                    msg_audio.setVisibility(View.VISIBLE);
                    if (msg.getSendid().equals(String.valueOf(getCurrent().getUserid())))
                        msg_audio.setTag(R.id.tag_chat_msg_audio_isself, "me");
                    else
                        msg_audio.setTag(R.id.tag_chat_msg_audio_isself, "other");
                    // For other senders' messages, the unread marker shows when no
                    // MessageExpandDbBean exists with mid equal to msg's id and type 1. For the
                    // records built here that id is 0, so the query looks up mid 0. A null result
                    // and an empty result both count as unread.
                    if (!isself)
                    {
                        ImageView isunreadimageView = (ImageView) view.findViewById(R.id.iv_isunread);
                        isunreadimageView.setTag(Integer.valueOf(msg.getId()));
                        DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("mid", msg.getId());
                        where.put("type", 1);
                        List<MessageExpandDbBean> messageExpandDbBean = meDbBean.queryForFieldValues(this, MessageExpandDbBean.class, where);
                        if (messageExpandDbBean == null || messageExpandDbBean.size() == 0)
                        {
                            isunreadimageView.setVisibility(View.VISIBLE);

                            msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyUnReadTag, isunreadimageView);
                        }
                    }

                    // The listener body is empty; setting it still makes the container clickable,
                    // so taps on it stop there.
                    chat_msg_con.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });

                    File playerFile = null;
                    if (!TextUtils.isEmpty(msg.getLocal()))
                    {
                        playerFile = new File(msg.getLocal());
                    }
                    // A known length is shown in seconds followed by two apostrophes; for example,
                    // 12 becomes 12''. Otherwise the label keeps its layout state until a player
                    // reports a duration.
                    if (msg.getAudiolength() > 0)
                    {
                        lengthmsg.setText(msg.getAudiolength() + "''");
                        lengthmsg.setVisibility(View.VISIBLE);
                    }
                    // With an existing local file, the path is stored on msg_audio and a
                    // MediaPlayer is prepared synchronously only to read the duration. Each
                    // exception is printed, and the method continues.
                    if (playerFile != null && playerFile.exists())
                    {
                        msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyLocalTag, msg.getLocal());
                        MediaPlayer player = new MediaPlayer();
                        try
                        {
                            player.setDataSource(msg.getLocal());
                            player.prepare();
                        } catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        } catch (SecurityException e)
                        {
                            e.printStackTrace();
                        } catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        // When the prepared callback runs and no length is stored, the duration in
                        // milliseconds is truncated to seconds with a floor of one: 2500 ms gives
                        // 2, and 800 ms gives 0, then 1. The new length is written to msg in
                        // memory only, and the player is released either way.
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                        {
                            @Override
                            public void onPrepared(MediaPlayer mp)
                            {
                                if (msg.getAudiolength() <= 0)
                                {
                                    int size = mp.getDuration();
                                    int duration = size / 1000;
                                    if (duration == 0)
                                    {
                                        duration = 1;
                                    }
                                    lengthmsg.setText(duration + "''");
                                    msg.setAudiolength(duration);
                                    lengthmsg.setVisibility(View.VISIBLE);

                                }
                                mp.release();
                            }
                        });
                    }
                    else
                    {
                        // With no local file, the audio is downloaded with the shared client and
                        // saved only on status 200 with a non-empty body.
                        final String audioUrl = content.getMessage();
                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                        httpClient.get(audioUrl, new AsyncHttpResponseHandler()
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                            {
                                if (statusCode == 200 && responseBody.length > 0)
                                {
                                    // Audio goes to a folder named "ChatAudios" followed by the
                                    // MD5 of an empty string, so unlike the image folders it does
                                    // not depend on groupid. Each file gets a random UUID name
                                    // with the .amr extension.
                                    String audioDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatAudios" + MD5Util.MD5("")).getPath();
                                    String audioName = UUID.randomUUID().toString() + ".amr";
                                    //保存音频文件
                                    String fielPath = FileUtil.byte2File(responseBody, audioDirPath, audioName);
                                    // An empty result from FileUtil.byte2File means nothing usable
                                    // was written; then nothing is tagged, prepared or updated.
                                    if (!TextUtils.isEmpty(fielPath))
                                    {
                                        msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyLocalTag, fielPath);
                                        MediaPlayer player = new MediaPlayer();
                                        try
                                        {
                                            player.setDataSource(fielPath);
                                            player.prepare();
                                        } catch (IllegalArgumentException e)
                                        {
                                            e.printStackTrace();
                                        } catch (SecurityException e)
                                        {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e)
                                        {
                                            e.printStackTrace();
                                        } catch (IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                        {
                                            @Override
                                            public void onPrepared(MediaPlayer mp)
                                            {
                                                if (msg.getAudiolength() <= 0)
                                                {
                                                    int size = mp.getDuration();
                                                    int duration = size / 1000;
                                                    if (duration == 0)
                                                    {
                                                        duration = 1;
                                                    }
                                                    lengthmsg.setText(duration + "''");
                                                    msg.setAudiolength(duration);
                                                    lengthmsg.setVisibility(View.VISIBLE);

                                                }
                                                mp.release();
                                            }
                                        });

                                        // The local path is set after the player setup and then
                                        // stored through DbHelper; an update error is logged and
                                        // otherwise ignored.
                                        msg.setLocal(fielPath);
                                        try
                                        {
                                            messagebean.update(HistoyMessageActivity.this, msg);
                                        } catch (Exception ex)
                                        {
                                            L.w("BaseActivity", ex.toString());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                            {
                                L.e("BaseActivity", "加载语音文件[" + audioUrl + "]出错：statusCode:" + statusCode + ";Throwable:" + error.toString());
                            }
                        });
                    }

                    break;
            }
        }
        else if (content.getType() == 4)
        {//单图文消息
            // The type 4 card shows only the first material: its title, its value, a month-day
            // label, and the chat time of its modified time. getMaterials must hold at least one
            // entry.
            view = getLayoutInflater().inflate(R.layout.list_item_publicmessages, main_chatlog_Layout, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            final ImageView iv = (ImageView) view.findViewById(R.id.iv);
            final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.info_gif);
            TextView tv_content = (TextView) view.findViewById(R.id.content);
            TextView time = (TextView) view.findViewById(R.id.time);
            String createtime = content.getMaterials().get(0).getModifiedtime();
            // Builds the date label by splitting the modified time on hyphens and then on a space.
            // A value shaped YYYY-MM-DD hh:mm:ss gives MM, 月, DD and 日. The string needs at least
            // two hyphens and a day part, or the split indexing throws.
            time.setText(createtime.split("-")[1] + "月" + createtime.split("-")[2].split(" ")[0] + "日");
            title.setText(content.getMaterials().get(0).getTitle());
            tv_content.setText(content.getMaterials().get(0).getValue());
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            // The same modified time also feeds the chat-time label, which this message's
            // isShowChatTime result shows or hides. Unlike the chat bubbles, an explicit VISIBLE
            // is set here.
            String timeString = TimeUtil.getChatTime(TimeUtil.getDateTime(content.getMaterials().get(0).getModifiedtime()).getTime());
            tv_time.setText(timeString);
            if (isshowchattime)
            {
                tv_time.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_time.setVisibility(View.GONE);
            }
            final String imgUrl = content.getMaterials().get(0).getImage();
            File imgFile = null;
            // GIF images, again found by a case-sensitive "gif" suffix, are downloaded every time
            // on an AsyncTask and not saved, and the static ImageView is hidden. Bytes that do not
            // decode as an animation fall back to a plain bitmap.
            if (imgUrl.endsWith("gif"))
            {
                gifImageView.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                new AsyncTask<Void, Void, byte[]>()
                {
                    protected byte[] doInBackground(Void... params)
                    {
                        URL url = null;
                        byte[] gifbyte = null;
                        HttpURLConnection conn = null;
                        try
                        {
                            url = new URL(imgUrl);

                            conn = (HttpURLConnection)url.openConnection();

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            InputStream in = conn.getInputStream();

                            if (conn.getResponseCode() != 200)
                            {
                                Log.i("BaseActivity", "连接不成功");
                                return null;
                            }

                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = in.read(buffer)) > 0)
                            {
                                out.write(buffer, 0, len);
                            }
                            gifbyte = out.toByteArray();
                        } catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        } finally
                        {
                            if (conn != null)
                                conn.disconnect();
                        }
                        return gifbyte;
                    }

                    protected void onPostExecute(byte[] gifbyte)
                    {
                        if (gifbyte != null)
                        {
                            Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                            if (gif != null)
                            {//是gif图片
                                Log.v("BaseActivity", "是gif图片");

                                GifDrawable gifDrawable = null;
                                try
                                {
                                    gifDrawable = new GifDrawable(gifbyte);
                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                gifImageView.setImageDrawable(gifDrawable);
                            }
                            else
                            {//不是gif图片
                                Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte, 0, gifbyte.length);
                                gifImageView.setImageBitmap(gifBitmap);
                            }
                        }
                    }
                }.execute();
            }
            else
            {
                // Static images use msg's local path when the file exists. Otherwise the URL is
                // downloaded, stored under ChatImgs/MD5(groupid), and scaled through setMsgImg2.
                if (!TextUtils.isEmpty(msg.getLocal()))
                {
                    imgFile = new File(msg.getLocal());
                }
                if (imgFile != null && imgFile.exists())
                {
                    ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener()
                    {
                        @Override
                        public void handlerMessageCallback(Message androidmsg)
                        {
                            if (androidmsg.what == 1)
                            {
                                Bitmap bm = BitmapFactory.decodeFile(msg.getLocal());
                                iv.setImageBitmap(bm);
                            }
                        }
                    });
                }
                else if (!TextUtils.isEmpty(imgUrl))
                {
                    final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                    httpClient.get(imgUrl, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                        {
                            if (statusCode == 200 && responseBody.length > 0)
                            {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                                if (bitmap != null && (bitmap.getWidth() != 0 || bitmap.getHeight() != 0))
                                {
                                    Log.i("test", "type===================" + content.getType());
                                    String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatImgs/" + MD5Util.MD5(groupid)).getPath();
                                    String imgName = UUID.randomUUID().toString();
                                    String local = FileUtil.byte2File(responseBody, imgDirPath, imgName);
                                    setMsgImg2(msg, local, iv);
                                    // setMsgImg2 also sets msg's local path, to its thumbnail
                                    // file, and updates the record inside its handler callback.
                                    // This line sets the path to the original file, so the stored
                                    // path is whichever of the two writes comes last.
                                    msg.setLocal(local);

                                    try
                                    {
                                        messagebean.update(HistoyMessageActivity.this, msg);
                                    } catch (Exception e)
                                    {
                                        L.e("BaseActivity", e.toString());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                        {
                            L.e("BaseActivity", "加载聊天图片[" + imgUrl + "]出错：statusCode:" + statusCode + ";Throwable:" + error.toString());
                        }
                    });
                }
            }
            // Tapping anywhere on the card opens MessageDetailActivity with the first material's
            // id as the "messageid" string extra.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(HistoyMessageActivity.this, MessageDetailActivity.class);
                    intent.putExtra("messageid", "" + content.getMaterials().get(0).getMaterialid());
                    HistoyMessageActivity.this.startActivity(intent);
                }
            });
        }
        else if (content.getType() == 5)
        {//多图文消息
            // Type 5 card: the first material is the header with title, time and large image, and
            // each further material becomes a small row inside the card. getMaterials must hold at
            // least one entry.
            view = getLayoutInflater().inflate(R.layout.list_item_publicmessages2, main_chatlog_Layout, false);
            RelativeLayout rl_iv = (RelativeLayout) view.findViewById(R.id.rl_iv);
            TextView titile = (TextView) view.findViewById(R.id.tv);
            titile.setText(content.getMaterials().get(0).getTitle());
            final ImageView iv = (ImageView) view.findViewById(R.id.iv);
            final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.info_gif);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            // The time uses the modified time, or the created time when the modified time is
            // empty.
            long sendtime;
            if (TextUtils.isEmpty(content.getMaterials().get(0).getModifiedtime()))
            {
                sendtime = TimeUtil.getDateTime(content.getMaterials().get(0).getCreatedtime()).getTime();
            }
            else
            {
                sendtime = TimeUtil.getDateTime(content.getMaterials().get(0).getModifiedtime()).getTime();
            }
            String timeString = TimeUtil.getChatTime(sendtime);
            tv_time.setText(timeString);
            if (isshowchattime)
            {
                tv_time.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_time.setVisibility(View.GONE);
            }
            File imgFile = null;
            // The header image follows the type 4 rules. GIFs found by suffix are fetched fresh
            // each time; other images come from msg's local file or from a download that
            // setMsgImg2 scales and stores.
            if (content.getMaterials().get(0).getImage().endsWith("gif"))
            {
                gifImageView.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                new AsyncTask<Void, Void, byte[]>()
                {
                    protected byte[] doInBackground(Void... params)
                    {
                        URL url = null;
                        byte[] gifbyte = null;
                        HttpURLConnection conn = null;
                        try
                        {
                            url = new URL(content.getMaterials().get(0).getImage());

                            conn = (HttpURLConnection)url.openConnection();

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            InputStream in = conn.getInputStream();

                            if (conn.getResponseCode() != 200)
                            {
                                Log.i("BaseActivity", "连接不成功");
                                return null;
                            }

                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = in.read(buffer)) > 0)
                            {
                                out.write(buffer, 0, len);
                            }
                            gifbyte = out.toByteArray();
                        } catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        } finally
                        {
                            if (conn != null)
                                conn.disconnect();
                        }
                        return gifbyte;
                    }

                    protected void onPostExecute(byte[] gifbyte)
                    {
                        if (gifbyte != null)
                        {
                            Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                            if (gif != null)
                            {//是gif图片
                                Log.v("BaseActivity", "是gif图片");

                                GifDrawable gifDrawable = null;
                                try
                                {
                                    gifDrawable = new GifDrawable(gifbyte);
                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                gifImageView.setImageDrawable(gifDrawable);
                            }
                            else
                            {//不是gif图片
                                Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte, 0, gifbyte.length);
                                gifImageView.setImageBitmap(gifBitmap);
                            }
                        }
                    }
                }.execute();
            }
            else
            {
                if (!TextUtils.isEmpty(msg.getLocal()))
                {
                    imgFile = new File(msg.getLocal());
                }
                if (imgFile != null && imgFile.exists())
                {
                    ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener()
                    {
                        @Override
                        public void handlerMessageCallback(Message androidmsg)
                        {
                            if (androidmsg.what == 1)
                            {
                                Bitmap bm = BitmapFactory.decodeFile(msg.getLocal());
                                iv.setImageBitmap(bm);
                            }
                        }
                    });
                }
                else
                {
                    final String imgUrl = content.getMaterials().get(0).getImage();
                    if (!TextUtils.isEmpty(imgUrl))
                    {
                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                        httpClient.get(imgUrl, new AsyncHttpResponseHandler()
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                            {
                                if (statusCode == 200 && responseBody.length > 0)
                                {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                                    if (bitmap != null && (bitmap.getWidth() != 0 || bitmap.getHeight() != 0))
                                    {
                                        Log.i("test", "type=========5==========" + content.getType());
                                        String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatImgs/" + MD5Util.MD5(groupid)).getPath();
                                        String imgName = UUID.randomUUID().toString();
                                        String local = FileUtil.byte2File(responseBody, imgDirPath, imgName);
                                        // Here only setMsgImg2 changes msg's local path, so after
                                        // its callback the record points at the scaled thumbnail.
                                        // The update below writes msg as it stands at that moment.
                                        setMsgImg2(msg, local, iv);

                                        try
                                        {
                                            messagebean.update(HistoyMessageActivity.this, msg);
                                        } catch (Exception e)
                                        {
                                            L.e("BaseActivity", e.toString());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                            {
                                L.e("BaseActivity", "加载聊天图片[" + imgUrl + "]出错：statusCode:" + statusCode + ";Throwable:" + error.toString());
                            }
                        });
                    }
                }
            }
            // Only the header image area opens the first material's detail; each extra row gets
            // its own listener below.
            rl_iv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(HistoyMessageActivity.this, MessageDetailActivity.class);
                    intent.putExtra("messageid", "" + content.getMaterials().get(0).getMaterialid());
                    HistoyMessageActivity.this.startActivity(intent);
                }
            });

            // 其余图文逐条追加到列表
            LinearLayout public_message = (LinearLayout) view.findViewById(R.id.public_message);
            // Rows for materials from index 1 on go into the card's own public_message layout,
            // which is found on view rather than on the activity. Example: four materials give the
            // header plus three rows, and one material gives only the header.
            for (int position = 1; position < content.getMaterials().size(); position++)
            {
                View convertView = getLayoutInflater().inflate(R.layout.list_item_image, public_message, false);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                final ImageView ivs = (ImageView) convertView.findViewById(R.id.iv);
                final GifImageView gifImageView2 = (GifImageView) convertView.findViewById(R.id.info_gif);
                title.setText(content.getMaterials().get(position).getTitle());
                final String imgUrl = content.getMaterials().get(position).getImage();
                // Reset for each row so a file found for an earlier material is not reused.
                imgFile = null;
                if (imgUrl.endsWith("gif"))
                {
                    gifImageView2.setVisibility(View.VISIBLE);
                    ivs.setVisibility(View.GONE);
                    new AsyncTask<Void, Void, byte[]>()
                    {
                        protected byte[] doInBackground(Void... params)
                        {
                            URL url = null;
                            byte[] gifbyte = null;
                            HttpURLConnection conn = null;
                            try
                            {
                                url = new URL(imgUrl);

                                conn = (HttpURLConnection)url.openConnection();

                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                InputStream in = conn.getInputStream();

                                if (conn.getResponseCode() != 200)
                                {
                                    Log.i("BaseActivity", "连接不成功");
                                    return null;
                                }

                                byte[] buffer = new byte[1024];
                                int len = -1;
                                while ((len = in.read(buffer)) > 0)
                                {
                                    out.write(buffer, 0, len);
                                }
                                gifbyte = out.toByteArray();
                            } catch (MalformedURLException e)
                            {
                                e.printStackTrace();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            } finally
                            {
                                if (conn != null)
                                    conn.disconnect();
                            }
                            return gifbyte;
                        }

                        protected void onPostExecute(byte[] gifbyte)
                        {
                            if (gifbyte != null)
                            {
                                Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                                if (gif != null)
                                {//是gif图片
                                    Log.v("BaseActivity", "是gif图片");

                                    GifDrawable gifDrawable = null;
                                    try
                                    {
                                        gifDrawable = new GifDrawable(gifbyte);
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    gifImageView2.setImageDrawable(gifDrawable);
                                }
                                else
                                {//不是gif图片
                                    Bitmap gifBitmap = BitmapFactory.decodeByteArray(gifbyte, 0, gifbyte.length);
                                    gifImageView2.setImageBitmap(gifBitmap);
                                }
                            }
                        }
                    }.execute();
                }
                else
                {
                    // Extra rows take their local path from the material itself, not from msg.
                    if (!TextUtils.isEmpty(content.getMaterials().get(position).getLocal()))
                    {
                        Log.i("test", "local========================" + content.getMaterials().get(position).getLocal());
                        imgFile = new File(content.getMaterials().get(position).getLocal());
                    }
                    if (imgFile != null && imgFile.exists())
                    {
                        // The loop index is copied into a final local because the anonymous
                        // listener can only capture final or effectively final variables.
                        final int finalPosition = position;
                        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener()
                        {
                            @Override
                            public void handlerMessageCallback(Message androidmsg)
                            {
                                if (androidmsg.what == 1)
                                {
                                    Bitmap bm = BitmapFactory.decodeFile(content.getMaterials().get(finalPosition).getLocal());
                                    ivs.setImageBitmap(bm);
                                }
                            }
                        });
                    }
                    else if (!TextUtils.isEmpty(imgUrl))
                    {
                        final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                        httpClient.get(imgUrl, new AsyncHttpResponseHandler()
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                            {
                                if (statusCode == 200 && responseBody.length > 0)
                                {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                                    if (bitmap != null && (bitmap.getWidth() != 0 || bitmap.getHeight() != 0))
                                    {
                                        Log.i("test", "type=========5==========" + content.getType());
                                        String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatImgs/" + MD5Util.MD5(groupid)).getPath();
                                        String imgName = UUID.randomUUID().toString();
                                        String local = FileUtil.byte2File(responseBody, imgDirPath, imgName);
                                        // setMsgImg3 makes a small square thumbnail and does not
                                        // change msg, so the update below writes msg as it was.
                                        setMsgImg3(msg, local, ivs);

                                        try
                                        {
                                            messagebean.update(HistoyMessageActivity.this, msg);
                                        } catch (Exception e)
                                        {
                                            L.e("BaseActivity", e.toString());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                            {
                                L.e("BaseActivity", "加载聊天图片[" + imgUrl + "]出错：statusCode:" + statusCode + ";Throwable:" + error.toString());
                            }
                        });
                    }
                }
                // Each row opens MessageDetailActivity for its own material's id.
                final int finalPosition1 = position;
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(HistoyMessageActivity.this, MessageDetailActivity.class);
                        intent.putExtra("messageid", "" + content.getMaterials().get(finalPosition1).getMaterialid());
                        HistoyMessageActivity.this.startActivity(intent);
                    }
                });
                // The row is added to the card, not to main_chatlog_Layout; the card itself is
                // added by the caller.
                public_message.addView(convertView);
            }
        }
        return view;
    }

    /**
     * 设置图片
     *
     * @param msg
     * @param local
     * @param msg_img
     */
    private void setMsgImg2(final MessageDbBean msg, String local, final ImageView msg_img)
    {
        // Scales a saved image to a thumbnail as wide as the screen minus pw and 0.7 times as
        // tall. In the helper callback it stores the thumbnail as a PNG under
        // ChatSmallImgs/MD5(groupid), points msg's local path at it, updates the record and shows
        // it. The thumbnail is made on the calling thread before the callback runs.
        Log.i("test", "density===================" + density);
        // pw is 44 divided by the whole-number part of density, taken as at least 1. Example:
        // density 2 gives pw 22; a 1080 px screen then gives sice 1058.
        int pw = 44 / Math.max(1, (int)density);
        int sice = wm.getDefaultDisplay().getWidth() - pw;//图片宽度
        // The height is (int)(sice * 0.7): with sice 1058 that is 740.6, truncated to 740.
        final Bitmap bp = BitmapUtils.extractThumbnail2(local, sice, (int)((double)sice * 0.7));
        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener()
        {
            @Override
            public void handlerMessageCallback(Message androidmsg)
            {
                int what = androidmsg.what;
                try
                {
                    if (what == 1)
                    {
                        try
                        {
                            String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatSmallImgs/" + MD5Util.MD5(groupid)).getPath();
                            String imgName = UUID.randomUUID().toString();
                            String filepath = imgDirPath + "/" + imgName;
                            File file = new File(filepath);
                            BufferedOutputStream bos;
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            // PNG is lossless, and Android ignores the quality value for it, so
                            // 100 only fills the parameter.
                            bp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                            bos.close();
                            msg.setLocal(filepath);
                            DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                            messagebean.update(HistoyMessageActivity.this, msg);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        // The image is shown even when writing the file failed, because the
                        // IOException is caught before this line. In that case msg and the record
                        // keep their old path.
                        msg_img.setImageBitmap(bp);
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty body: RefreshLayout's load callback does nothing here, so pages come only from the
     * refresh view's click handler.
     */
    @Override
    public void onLoad()
    {

    }

    /**
     * 设置图片
     *
     * @param msg
     * @param local
     * @param msg_img
     * @param isself
     */
    private void setMsgImg(final MessageDbBean msg, String local, final ImageView msg_img, final boolean isself)
    {
        // Makes a thumbnail bounded by 110 and 220 times density; for example, density 3 passes
        // 330 and 660. In the helper callback it draws the thumbnail into a bubble frame with
        // CreateImage, saves the result as a PNG under ChatSmallImgs/MD5(groupid), points msg at
        // it, updates the record and shows it.
        final Bitmap thumbnail = BitmapUtils.extractThumbnail(local, (int)(110 * density), (int)(220 * density));
        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener()
        {
            @Override
            public void handlerMessageCallback(Message androidmsg)
            {
                int what = androidmsg.what;
                try
                {
                    if (what == 1)
                    {
                        // isself true selects bgbaseleft and false selects bgbaseright; the only
                        // caller passes true.
                        Bitmap bp = WeChatImageClippingHelper.CreateImage(isself ? bgbaseleft : bgbaseright,
                                thumbnail);
                        try
                        {
                            String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatSmallImgs/" + MD5Util.MD5(groupid)).getPath();
                            String imgName = UUID.randomUUID().toString();
                            String filepath = imgDirPath + "/" + imgName;
                            File file = new File(filepath);
                            BufferedOutputStream bos;
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            bp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                            bos.close();
                            msg.setLocal(filepath);
                            DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
                            messagebean.update(HistoyMessageActivity.this, msg);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        // As in setMsgImg2, the framed bitmap is shown even if saving it failed.
                        msg_img.setImageBitmap(bp);
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes a square thumbnail one fifth as wide as the screen width minus pw and saves it as a
     * PNG under ChatSmallImgs/MD5(groupid). Unlike setMsgImg2, it leaves msg unchanged.
     */
    private void setMsgImg3(final MessageDbBean msg, String local, final ImageView msg_img)
    {
        Log.i("test", "density===================" + density);
        int pw = 44 / Math.max(1, (int)density);
        // Example: width 1080 and density 3 give pw = 44 / 3 = 14, then (1080 - 14) / 5 = 213 by
        // integer division, so the thumbnail is 213 by 213.
        int sice = (wm.getDefaultDisplay().getWidth() - pw) / 5;

        final Bitmap bp = BitmapUtils.extractThumbnail2(local, sice, sice);
        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener()
        {
            @Override
            public void handlerMessageCallback(Message androidmsg)
            {
                int what = androidmsg.what;
                try
                {
                    if (what == 1)
                    {
                        try
                        {
                            String imgDirPath = SaaSApplication.getInstance().getMyFilesDir("ChatSmallImgs/" + MD5Util.MD5(groupid)).getPath();
                            String imgName = UUID.randomUUID().toString();
                            String filepath = imgDirPath + "/" + imgName;
                            File file = new File(filepath);
                            BufferedOutputStream bos;
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            bp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                            bos.close();
                            DbHelper<MessageDbBean> messagebean =new  DbHelper<MessageDbBean>();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        msg_img.setImageBitmap(bp);
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

}
