/*
 * Runs one conversation screen, personal (group type 1) or group (type 2), chosen by the "groupid"
 * intent extra and its GroupDbBean row. Stored messages are paged from the local database into a
 * LinearLayout inside a ScrollView: initData appends pages at the bottom, and pull-to-refresh
 * inserts older pages at the top. Outgoing text, image and voice messages show at once as bubbles
 * tagged with a UUID. Files are then uploaded and the message is posted through SaaSClient, and
 * only a server success stores the row and tells group listeners. Incoming messages arrive through
 * the ChatEventHandler callbacks registered in onCreate.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.MessageBean;
import com.zalletia.saas.bean.PersonalMessage;
import com.zalletia.saas.bean.PicItem;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.CallLogBean;
import com.zalletia.saas.db.bean.DelectedUserDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.MessageExpandDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.handler.ChatEventHandler;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.imageselector.Bimp;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CallConferenceRequestDto;
import com.zalletia.saas.remote.dtos.CallConferenceResponseDto;
import com.zalletia.saas.remote.dtos.CallSimpleRequestDto;
import com.zalletia.saas.remote.dtos.CallSimpleResponseDto;
import com.zalletia.saas.remote.dtos.ChatEmoji;
import com.zalletia.saas.remote.dtos.FileUploadResponseDto;
import com.zalletia.saas.remote.dtos.GetMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.GroupMessageDto;
import com.zalletia.saas.remote.dtos.SendMessageRequestDto;
import com.zalletia.saas.remote.dtos.SendMessageResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AlertListDialogHelper;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.AudioRecorderHelper;
import com.zalletia.saas.util.BitmapUtils;
import com.zalletia.saas.util.CommonTitleBar;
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
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.util.ViewPagerAdapter;
import com.zalletia.saas.util.WeChatImageClippingHelper;
import com.zalletia.saas.view.RefreshableView;
import com.zalletia.saas.view.SortModel;
import com.google.gson.Gson;
import com.justalk.cloud.lemon.MtcUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.bither.util.NativeUtil;

import org.apache.http.Header;

/**
 * Acts as click listener for its buttons, item listener for every emoji grid page and
 * ChatEventHandler for pushed messages, so one instance receives all three kinds of callbacks.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ChatEventHandler {
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static ChatActivity instance;
	/**
	 * Rows of the "more" panel. onCreate hides the call, SMS and second email rows for group
	 * chats, and the first email row for personal chats.
	 */
	private LinearLayout activity_main_chat_add_call, activity_main_chat_add_mes,
			activity_main_chat_add_email, activity_main_chat_add_email1;
	private RefreshableView mRefreshableView;
	private EditText sendmessagetext;
	private Button sendbutton, morebutton, emoticonicon, sendphoto, camarebutton, btn_email,
			btn_email1;
	/**
	 * Static, so another screen can leave a new group name here. onResume applies any non-empty
	 * value to the title and the stored group, posts a local notice, then resets it to "".
	 */
	public static String rename = "";
	private Button btn_Call, btn_Mes, vioce, key, spaeke;
	private RelativeLayout main_chat_facechoose_panel;
	private LinearLayout chat_add_panel_Layout, main_chatlog_Layout, layout_point, ll_click;
	private ScrollView main_chatlog_scrollview;
	private AudioManager audioManager;
	private TextView tv_btn;
	private ViewPager vp_face;
	private ArrayList<View> pageViews;
	private List<List<ChatEmoji>> emojis;
	private ArrayList<FaceAdapter> faceAdapters;
	/**
	 * pointViews holds the emoji page dots. unPalys holds the audio icons of received voice
	 * messages not yet played, in the order getMsgView added them. palyAudio removes an entry when
	 * it is played and uses its former index to chain to the next one.
	 */
	private ArrayList<ImageView> pointViews, unPalys = new ArrayList<ImageView>();

	private AudioRecorderHelper audioRecoreder;



	/**
	 * Bubble-shaped frames that setMsgImg combines with image thumbnails: left for other senders,
	 * right for the current user.
	 */
	private Bitmap bgbaseleft, bgbaseright;

	float density;// 屏幕缩放比例

	private AnimationDrawable anim; // 语音消息播放动画

	/**
	 * Parsed from the group row in onCreate. The code uses it as the peer's user id in personal
	 * chats (getUser, call, SMS, email) and as the server group id in group chats (loadGroup,
	 * getGroupData, MeetCall).
	 */
	private int objectid;// 群组个人ID

	private int grouptype;// 群组类型 1个人 2群组

	/**
	 * Set to 1 before an outgoing bubble is shown and to 0 when an upload or send fails.
	 * setChatMsg only consults it when re-using an existing bubble.
	 */
	private int mark;// 用于判断发送消息是否成功

	/**
	 * Written by the upload success handlers with the URL the server returned; that URL becomes
	 * the posted and stored message content.
	 */
	private String url;// 上传文件返回file名称

	/**
	 * The local conversation key from the intent, not the server group id. Stored messages, the
	 * filter in onChatMessage and the per-conversation file folders (through its MD5) all key on
	 * it.
	 */
	private String groupid;// 群组ID

	/**
	 * Summary row of this conversation. The send handlers replace it with the row from
	 * getPersonalGroup or getGroupGroup and then write the latest message fields into it.
	 */
	private GroupDbBean group;

	private SharedPreferencesUtils sp;

	/**
	 * Index of the visible emoji page in faceAdapters. It is the pager position minus one because
	 * pager page 0 is a blank padding view.
	 */
	private int current = 0;

	/**
	 * Paging cursor. getMessageData stores the id of the last row of each fetched page here and
	 * passes it to the next query; onInitMessage resets it to 0 to ask for the first page again.
	 */
	private int maxmid = 0;

	private int pagenumber = 15;

	/**
	 * Cleared by getMessageData when a page query comes back empty; handlerChart then only ends
	 * the refresh animation.
	 */
	private boolean hasnextpage = true;

	/**
	 * Four minutes in milliseconds (1000 * 60 * 4 = 240000). A message that falls inside a window
	 * of this width next to a labelled one gets no time label.
	 */
	private long jgChatTime = 1000 * 60 * 4;// 时间间隔

	/**
	 * Start of the time-label window for messages appended at the bottom, moved only by
	 * isShowChatTime; 0 means no message has been labelled yet.
	 */
	private long lastBeginChatTime = 0;

	/**
	 * Field initializers run in order, so this starts at 0 + 240000; isShowChatTime overwrites it
	 * whenever it opens a new window.
	 */
	private long lastEndChatTime = lastBeginChatTime + jgChatTime;

	/**
	 * Window for older pages inserted at the top by handlerChart. The end is the newest time in
	 * the window, and the start lies four minutes before it.
	 */
	private long agoEndChatTime = 0;

	/**
	 * Starts at 0 - 240000 = -240000 from the initializer. isShowChatTime seeds both ends from the
	 * first labelled message while the end is still 0.
	 */
	private long agoBeginChatTime = agoEndChatTime - jgChatTime;

	/**
	 * Full-size photo file the camera is told to write to. onActivityResult compresses it for
	 * sending and deletes it.
	 */
	private File tempFile;

	/**
	 * setChatMsg posts through this activity's runOnUiThread, so bubbles are added on the UI
	 * thread whichever thread calls it.
	 */
	private static Activity currentActivity;

	/**
	 * Request code for the multi-photo picker; its result triggers sengMessage over Bimp.drr.
	 */
	private static final int PHOTO_ZOOM = 1001;

	/**
	 * Request code for the camera capture written to tempFile.
	 */
	private static final int PHOTO_GRAPH = 1002;

	private Gson gson;

	private UserDto userDto;

	/**
	 * Downloader for image and audio files that are not yet stored locally. The loopj constructor
	 * arguments turn off the no-response workaround and set ports 80 and 443 for http and https.
	 */
	AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);

	/**
	 * Reassigned in onChatMessage; loadGroup uses it to save the group image.
	 */
	DbHelper<GroupDbBean> groupbean = null;

	/**
	 * Member count suffix such as "(5)" appended to the title, set in onCreate from the stored
	 * membership row.
	 */
	String qunsize = "";

	/**
	 * Main-thread handler for the 100 ms delayed scrolls. The delay lets newly added views be laid
	 * out before the log scrolls to the bottom.
	 */
	private Handler mHandler = new Handler();

	/**
	 * One PicItem for each image bubble built, in build order. Image taps sort the list and pass
	 * all of it, with the tapped bubble's uuid, to PicActivity.
	 */
	private List<PicItem> piclist = new ArrayList<PicItem>();

	/**
	 * Rounded avatars keyed by sender id. The async loaders fill it, so later bubbles from the
	 * same sender reuse the bitmap without another load.
	 */
	private HashMap<Integer, Bitmap> UserHeads = new HashMap<Integer, Bitmap>();

	DbHelper<UserGroupDbBean> groupBean;

	/**
	 * This user's membership row for the group, keyed by objectid and the current user id. A null
	 * value means there is no local row yet, which triggers loadGroup.
	 */
	UserGroupDbBean usergroup;

	private String groupImage;

	/**
	 * Member count from the last loadGroup reply, taken as the number of comma-separated user ids.
	 */
	private int number = 0;

	/**
	 * Title text: the group name, cut to 10 characters plus "..." when it is longer.
	 */
	String name = "";

	// 消息内容
	Handler handlerChart = new Handler() {
		// Runs 500 ms after a pull-to-refresh. It ends the refresh animation first, so the
		// animation finishes even when hasnextpage is false. It then loads the next older page
		// through ThreadHandlerHelper and inserts each message at index 0 of the log, newest of
		// the page first, so the page ends up above the existing bubbles in time order.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();
			if (!hasnextpage) {
				Log.i("BaseActivity", "没有下一页数据");
				return;
			}
			ThreadHandlerHelper.ThreadHandler(ChatActivity.this, 1,
					new ThreadHandlerHelper.ThreadHandlerListener() {
						@Override
						public void handlerMessageCallback(android.os.Message androidmsg) {
							if (androidmsg.what == 1) {
								List<MessageDbBean> messagelists = getMessageData(groupid, maxmid,
										pagenumber);
								if (messagelists != null && messagelists.size() > 0) {
									// Labels are decided against the agoBegin/agoEnd window, which
									// is reset to the four minutes ending at the current message
									// whenever the previous decision was "show". Example with page
									// times 10:00, 10:02 and 10:10: 10:10 opens [10:06, 10:10] and
									// is labelled because 10:02 lies outside. 10:02 opens [09:58,
									// 10:02] and is hidden because 10:00 lies inside. 10:00 keeps
									// that window, has no older neighbour, and is labelled.
									boolean isshowchattime = true;
									for (int i = messagelists.size() - 1; i >= 0; i--) {
										MessageDbBean msg = messagelists.get(i);
										// 取上条数据
										MessageDbBean agomsg = null;
										// agomsg is the next older message in the page. The oldest
										// message has none, so it keeps whatever its own window
										// check gave.
										if (i >= 1) {
											agomsg = messagelists.get(i - 1);
										}
										if (isshowchattime) {
											agoEndChatTime = TimeUtil.getDateTime(
													messagelists.get(i).getSendtime()).getTime();
											agoBeginChatTime = agoEndChatTime - jgChatTime;
										}
										if (!TextUtils.isEmpty(msg.getSendtime())) {
											long chatTime = TimeUtil.getDateTime(msg.getSendtime())
													.getTime();
											if (agoBeginChatTime <= chatTime
													&& agoEndChatTime >= chatTime) {
												isshowchattime = true;
											}
											if (isshowchattime && agomsg != null) {
												long agechatTime = TimeUtil.getDateTime(
														agomsg.getSendtime()).getTime();
												if (agoBeginChatTime <= agechatTime
														&& agoEndChatTime >= agechatTime) {
													isshowchattime = false;
												}
											}
										}
										// Index 0 places the bubble above everything already
										// shown.
										main_chatlog_Layout.addView(
												getMsgView(UUID.randomUUID().toString(), msg, 1,
														isshowchattime), 0);
									}
								}
							}
						}
					});
		};
	};

	MessageDbBean messageDbBean;

	SharedPreferencesUtils prefs;

	private String audiokey;

	private boolean cancelSendAudio;

	private Boolean earphone;

	private String sendaudiokey = "";

	public ChatActivity() {

	}

	/**
	 * Registers the listener that onItemClick notifies with every emoji that carries a character;
	 * only one listener is kept.
	 */
	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	private OnCorpusSelectedListener mListener;

	public interface OnCorpusSelectedListener {

		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	/**
	 * Removes every chat event handler from the application-wide list, not only this screen's,
	 * before the normal teardown.
	 */
	@Override
	public void onDestroy() {
		SaaSApplication.getInstance();
		SaaSApplication.chatEventHandlerUtil.removeAllEventHandler();
		super.onDestroy();
	}

	/**
	 * true routes playback to the speaker. false turns the speaker off, switches the audio mode to
	 * in-communication and binds the volume keys to the voice-call stream, which sends voice
	 * messages to the earpiece. The true branch leaves the mode as it is.
	 */
	@SuppressWarnings("deprecation")
	private void setSpeakerphoneOn(boolean on) {
		if (on) {
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}
	}

	/**
	 * Re-fetches group details from the server on every resume of a group chat, applies a pending
	 * rename, and restores the saved output choice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (grouptype == 2) {
			loadGroup(objectid);
		}

		if (!rename.equals("")) {
			TextView tv = (TextView) findViewById(R.id.head_center_text);
			// Example: a 12-character new name shows its first 10 characters, then "...", then the
			// member suffix such as "(5)".
			if (rename.length() > 10) {
				tv.setText(rename.substring(0, 10) + "..." + qunsize);
			} else {
				tv.setText(rename + qunsize);
			}
			if (usergroup != null) {
				usergroup.setName(rename);
				groupBean.update(ChatActivity.this, usergroup);
			}
			// The rename becomes a local notice of type 2, which onChatMessage handles as a
			// notification. It splits the content on ':' and takes the second piece as the new
			// name, so "您修改群名为:Team" gives "Team".
			MessageBean mbean = new MessageBean();
			mbean.setUserid(getCurrent().getUserid());
			mbean.setContent("您修改群名为:" + rename);
			mbean.setContenttype(1);
			mbean.setGroupkey(group.getGroupid());
			mbean.setType(2);
			mbean.setSendid("");
			mbean.setSendheadphoto("");
			mbean.setSendtime("");
			onChatMessage(mbean);
			// Tells group listeners that this conversation changed, then clears rename so the
			// notice is not posted again.
			groupChange(group.getGroupid());
			rename = "";
		}

		prefs = new SharedPreferencesUtils(this);
		// The stored preference defaults to true, which the code treats as earpiece playback, so
		// first use plays through the earpiece.
		earphone = prefs.getValue(SharedPreferencesConstant.Earphone, true);
		if (earphone) {
			setSpeakerphoneOn(false);
		} else {
			setSpeakerphoneOn(true);
		}
	}

	/**
	 * Stops any voice message that is playing and drops the wake lock, then turns the speaker
	 * output back on while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isPalying) {
			mp.stop();
			mp.reset();
			isPalying = false;
			releaseWakeLock();
		}
		setSpeakerphoneOn(true);
	}

	/**
	 * Never assigned in this class, so every setChatMsg call that passes it appends a new bubble
	 * instead of updating one.
	 */
	private View view;

	/**
	 * Ignores messages for other conversations. A positive mid means the message is already
	 * stored, so the row is loaded by id; otherwise a bean is built from the pushed fields. Type 1
	 * messages become chat bubbles and clear the unread count. Other types are handled as group
	 * renames and shown as a centred notice.
	 */
	@Override
	public void onChatMessage(MessageBean message) {
		Log.i("test", "onChatMessage=================");
		if (message.getGroupid().equals(groupid)) {
			MessageDbBean messageDbBean = new MessageDbBean();
			if (message.getMid() > 0) {
				DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
				messageDbBean = messagebean.queryOne(ChatActivity.this, MessageDbBean.class, "id",
						message.getMid());
			} else {
				messageDbBean.setContent(message.getContent());
				messageDbBean.setContenttype(message.getContenttype());
				messageDbBean.setSendid(message.getSendid());
				messageDbBean.setSendtime(message.getSendtime());
			}
			boolean isshowchattime = false;
			if (!TextUtils.isEmpty(message.getSendtime())) {
				long chatTime = TimeUtil.getDateTime(message.getSendtime()).getTime();
				// Uses the bottom-side window, since pushed messages are appended after the newest
				// one shown.
				isshowchattime = isShowChatTime(chatTime, 0);
			}
			if (message.getType() == 1) {
				setChatMsg(UUID.randomUUID().toString(), messageDbBean, view, 1, isshowchattime);
				groupbean = new DbHelper<GroupDbBean>();
				group = groupbean.queryOne(ChatActivity.this, GroupDbBean.class, "groupid", groupid);
				group.setUnreadnumber(0);
				groupbean.update(ChatActivity.this, group);
			} else {
				groupbean = new DbHelper<GroupDbBean>();
				// Expects "prefix:new name"; content without a colon makes index 1 throw.
				String[] groupname = message.getContent().split(":");
				String name = groupname[1];
				group.setUnreadnumber(0);
				group.setName(name);
				groupbean.update(ChatActivity.this, group);
				main_chatlog_Layout.addView(shownNotificationMessages(messageDbBean));
			}
		}
	}

	private boolean reshMessage = false;

	/**
	 * Acts only when groupids contains this conversation. In that case it clears the log, resets
	 * the cursor and hasnextpage, reloads from the first page and re-checks the membership row.
	 */
	@Override
	public void onInitMessage(String[] groupids) {
		reshMessage = false;
		for (int i = 0; i < groupids.length; i++) {
			if (groupids[i].equals(groupid)) {
				reshMessage = true;
				break;
			}
		}
		if (reshMessage) {
			main_chatlog_Layout.removeAllViews();
			hasnextpage = true;
			maxmid = 0;
			initData();
			if (grouptype == 2) {
				groupBean = new DbHelper<UserGroupDbBean>();
				Map<String, Object> where = new HashMap<String, Object>();
				where.put("groupid", objectid);
				where.put("userid", getCurrent().getUserid());
				usergroup = groupBean.queryOne(ChatActivity.this, UserGroupDbBean.class, where);
				if (usergroup == null) {
					loadGroup(objectid);
				}
			}
			// The 100 ms delay lets the re-added bubbles be measured before the log scrolls to the
			// bottom.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
		}
	}

	/**
	 * 消息提示
	 * 
	 * @param messageDbBean
	 * @return
	 */
	private View shownNotificationMessages(MessageDbBean messageDbBean) {
		// Inflated without attaching it to the log, so the caller decides where to add it.
		View view = getLayoutInflater().inflate(R.layout.activity_notification, main_chatlog_Layout,
				false);
		TextView noTV = (TextView) view.findViewById(R.id.noti_text);
		noTV.setText(messageDbBean.getContent());
		return view;
	}

	/**
	 * Returns the first stored user with this id, or null when none is stored.
	 */
	private UserDbBean getUser(int id) {
		DbHelper<UserDbBean> appbean = new DbHelper<UserDbBean>();
		List<UserDbBean> users = appbean.queryForEq(this, UserDbBean.class, "userid", id);
		if (users != null && users.size() > 0) {
			return users.get(0);
		}
		return null;
	}

	/**
	 * Order matters here. The group row, objectid and membership rows must be read before the
	 * title is built. The custom title feature must be requested before any content view is set.
	 * initView can only run once the chat layout is in place. The method then loads the first
	 * page, makes this screen the only chat event handler and stores the open conversation id in
	 * the application.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		density = this.getResources().getDisplayMetrics().density;// 屏幕缩放比例
		sp = new SharedPreferencesUtils(this);
		groupid = getIntent().getStringExtra("groupid");
		ChatActivity.instance = this;
		DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
		List<GroupDbBean> groups = groupbean.queryForEq(this, GroupDbBean.class, "groupid", groupid);
		// Assumes the conversation row exists; an empty result makes get(0) throw, and the screen
		// fails to open.
		group = groups.get(0);
		grouptype = group.getType();
		// Integer.valueOf throws NumberFormatException if the stored object id is not numeric.
		objectid = Integer.valueOf(group.getObjectid());
		groupDbBeanList = getGroupData();
		// The platform requires requestWindowFeature before setContentView and setFeatureInt after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_title);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		if (group.getName().length() > 10) {
			name = group.getName().substring(0, 10) + "...";

		} else {
			name = group.getName();
		}
		// The membership row, when present, overrides the name from the conversation row and
		// supplies the member count.
		if (groupDbBeanList != null && groupDbBeanList.size() > 0) {
			if (groupDbBeanList.get(0).getName().length() > 10) {
				name = groupDbBeanList.get(0).getName().substring(0, 10) + "...";
			} else {
				name = groupDbBeanList.get(0).getName();
			}
			qunsize = "(" + groupDbBeanList.get(0).getGroupnumber() + ")";
		}

		bgbaseleft = BitmapFactory.decodeResource(getResources(), R.drawable.chat_left); // 设置聊天框背景框图片
		bgbaseright = BitmapFactory.decodeResource(getResources(), R.drawable.chat_right_img); // 设置聊天框背景框图片
		// The title icon is forced to 100 x 68 pixels. The right button opens the contact detail
		// for a personal chat, or GroupEditActivity with request code 205 for a group; a 206
		// result from it clears the log in onActivityResult.
		CommonTitleBar.getTitleBar(ChatActivity.this, name + qunsize,
				new CommonTitleBar.OnImageViewInitListener() {
					@Override
					public void onImageViewInit(ImageView tv) {
						RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv.getLayoutParams();
						rl.width = 100;
						rl.height = 68;
						tv.setLayoutParams(rl);
						if (group.getType() == 2) {
							tv.setImageResource(R.drawable.icon_groupim);
						} else if (group.getType() == 1) {
							tv.setImageResource(R.drawable.icon_personim);
						}
					}
				}, new CommonTitleBar.OnRightButtonClickListener() {
					@Override
					public void onRightButtonClick() {
						if (grouptype == 1) {
							UserDbBean user = getUser(objectid);
							SortModel sortModel = new SortModel();
							sortModel.setImg(user.getHeadphoto());
							sortModel.setName(user.getUseralias());
							sortModel.setJob(user.getPosition());
							sortModel.setMobile(user.getMobile());
							sortModel.setEmail(user.getEmail());
							sortModel.setIsadmin(user.getIsadmin());
							sortModel.setUserid(user.getUserid());
							Intent intent = new Intent(ChatActivity.this,
									LinkManDetailActivity.class);
							intent.putExtra("userid", sortModel.getUserid());
							startActivity(intent);
						} else {
							Intent intent = new Intent(ChatActivity.this, GroupEditActivity.class);
							intent.putExtra("groupid", objectid);
							startActivityForResult(intent, 205);
						}
					}
				}, null);
		currentActivity = this;
		// Replaces the content set for the title with the chat layout; initView looks up its views
		// from this layout.
		setContentView(R.layout.activity_chat);

		// Resize mode shrinks the log when the keyboard opens, instead of covering the input bar.
		// The keyboard starts hidden.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The signed-in user, read from shared preferences. getMsgView compares sender ids with
		// its id to choose the left or right bubble.
		userDto = this.getSharedPreferences().getObject("CurrentUser", UserDto.class);
		gson = new Gson();
		initView();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (group.getType() == 2) {
			activity_main_chat_add_call.setVisibility(View.GONE);
			activity_main_chat_add_mes.setVisibility(View.GONE);
			activity_main_chat_add_email1.setVisibility(View.GONE);
		} else {
			activity_main_chat_add_email.setVisibility(View.GONE);
		}

		initData();
		// Clears all registered chat handlers before adding this one, so only the newest chat
		// screen gets pushed messages.
		SaaSApplication.getInstance().chatEventHandlerUtil.removeAllEventHandler();
		SaaSApplication.getInstance().chatEventHandlerUtil.addEventHandler(this);
		SaaSApplication.setChatNowGroupId(groupid);
		if (grouptype == 2) {
			groupBean = new DbHelper<UserGroupDbBean>();
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("groupid", objectid);
			where.put("userid", getCurrent().getUserid());
			usergroup = groupBean.queryOne(ChatActivity.this, UserGroupDbBean.class, where);
			if (usergroup == null) {
				loadGroup(objectid);
			}
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	private List<UserGroupDbBean> groupDbBeanList;

	/**
	 * Membership rows for this group and the signed-in user; objectid must already be set.
	 */
	private List<UserGroupDbBean> getGroupData() {
		DbHelper<UserGroupDbBean> userGroups = new DbHelper<UserGroupDbBean>();
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("groupid", objectid);
		where.put("userid", getCurrent().getUserid());
		List<UserGroupDbBean> groupslist = userGroups.queryForFieldValues(this,
				UserGroupDbBean.class, where);
		return groupslist;
	}

	/**
	 * Fetches the group from the server and mirrors it locally. The member count from the
	 * comma-separated user ids goes into the title, the membership row is created or updated, and
	 * the group image is copied into the conversation row. A reply with no user ids leaves number
	 * at its previous value. Exceptions are logged and T.hideLoading still runs; a failed request
	 * is ignored.
	 */
	private void loadGroup(int groupid) {
		SaaSClient.GetGroup(this, groupid, new HttpResponseHandler<GetMessageGroupResponseDto>() {
			@Override
			public void onSuccess(GetMessageGroupResponseDto groups) {
				try {
					if (groups != null) {
						groupImage = groups.getImage();
						groupBean = new DbHelper<UserGroupDbBean>();
						Map<String, Object> where = new HashMap<String, Object>();
						where.put("groupid", groups.getGroupid());
						where.put("userid", getCurrent().getUserid());
						usergroup = groupBean.queryOne(ChatActivity.this, UserGroupDbBean.class,
								where);
						String userids = "";
						if (!TextUtils.isEmpty(groups.getUserids())) {
							userids = groups.getUserids();
							// String.split drops trailing empty strings, so "3,8,15," counts 3
							// members. An empty piece in the middle, as in "3,,8", is still
							// counted.
							String[] list = userids.split(",");
							number = list.length;
						}
						TextView tv = (TextView) findViewById(R.id.head_center_text);
						if (groups.getName().length() > 10) {
							tv.setText(groups.getName().substring(0, 10) + "...(" + number + ")");
						} else {
							tv.setText(groups.getName() + "(" + number + ")");
						}
						// A new row takes its name and image from the local conversation row; an
						// existing row takes them from the server reply.
						if (usergroup == null) {
							usergroup = new UserGroupDbBean();
							usergroup.setGroupid(groups.getGroupid());
							usergroup.setUserid(userDto.getUserid());
							usergroup.setName(group.getName());
							usergroup.setImage(group.getImage());
							usergroup.setGroupnumber(number);
							usergroup.setAlluserids(userids);
							groupBean.create(ChatActivity.this, usergroup);
						} else {
							usergroup.setGroupid(groups.getGroupid());
							usergroup.setUserid(userDto.getUserid());
							usergroup.setName(groups.getName());
							usergroup.setGroupnumber(number);
							usergroup.setImage(groups.getImage());
							usergroup.setAlluserids(userids);
							groupBean.update(ChatActivity.this, usergroup);
						}
						// 更新Group中的图片
						group.setImage(groups.getImage());
						groupbean.update(ChatActivity.this, group);
					}
				} catch (Exception e) {
					L.e("BaseActivity", e.toString());
				}
				T.hideLoading();
			}

			@Override
			public void onFailure(int code, String error) {

			}
		});
	}

	/**
	 * Queries up to number rows after the maxid cursor and stores the last row's id in maxmid for
	 * the next call. It returns the rows in reverse query order: a query giving ids 50, 49, 48
	 * sets maxmid to 48 and returns 48, 49, 50. A null or empty result sets hasnextpage to false
	 * and returns an empty list.
	 */
	private List<MessageDbBean> getMessageData(String groupid, int maxid, int number) {
		MessageDbHelper messagedb = new MessageDbHelper();
		List<MessageDbBean> messages = messagedb.queryForPageSize(this, groupid, maxid, number);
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
	 * Scrolls to the bottom 100 ms after returning from another screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("test", "=============onRestart");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	@Override
	public void onClick(final View v) {
		final UserDbBean use = getUser(objectid);
		switch (v.getId()) {
		case R.id.chat_btn_email:
			Intent intents = new Intent(ChatActivity.this, SendEamilUsers.class);
			intents.putExtra("groupid", objectid);
			startActivity(intents);
			break;
		// Bimp.drr is cleared right after the picker starts, so the selection begins empty.
		// sengMessage later reads the paths left in it when the picker returns with PHOTO_ZOOM.
		case R.id.button_photo:
			Intent intent = new Intent(this, TestPicActivity.class);
			startActivityForResult(intent, PHOTO_ZOOM);
			Bimp.drr.clear();
			break;
		case R.id.chat_tool_camera:
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera output goes to a UUID-named file in a per-conversation folder named by
			// the MD5 of groupid. EXTRA_OUTPUT makes the camera write the full image there.
			File cameraDir = SaaSApplication.getInstance().getMyFilesDir(
					"ChatImgs/" + MD5Util.MD5(groupid));
			tempFile = new File(cameraDir, UUID.randomUUID().toString());
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(cameraIntent, PHOTO_GRAPH);
			break;
		// Tapping the empty area or the log itself hides the keyboard and both panels.
		case R.id.ll_click:
			InputMethodManager imms = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imms.hideSoftInputFromWindow(sendmessagetext.getWindowToken(), 0);
			main_chat_facechoose_panel.setVisibility(View.GONE);
			chat_add_panel_Layout.setVisibility(View.GONE);
			break;
		case R.id.activity_main_chatlog:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(sendmessagetext.getWindowToken(), 0);
			main_chat_facechoose_panel.setVisibility(View.GONE);
			chat_add_panel_Layout.setVisibility(View.GONE);
			break;
		// Toggles the emoji panel after hiding the keyboard and the more panel, then scrolls so
		// the last bubble stays visible above it.
		case R.id.btn_emoticonicon:
			InputMethodManagerUtil.hide(getBaseContext(), sendmessagetext);// 关闭键盘
			chat_add_panel_Layout.setVisibility(View.GONE);
			chat_add_panel_Layout.setVisibility(View.GONE);
			if (main_chat_facechoose_panel.getVisibility() == View.GONE) {
				main_chat_facechoose_panel.setVisibility(View.VISIBLE);
			} else {
				main_chat_facechoose_panel.setVisibility(View.GONE);
			}
			findViewById(R.id.action_chat_view).invalidate();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);

			break;
		// Tapping the input field closes both panels so only the keyboard shows.
		case R.id.et_sendmessage:
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
			chat_add_panel_Layout.setVisibility(View.GONE);
			main_chat_facechoose_panel.setVisibility(View.GONE);
			break;
		// The more button also returns the input bar to text mode (voice button shown,
		// hold-to-talk hidden) and toggles the more panel.
		case R.id.btn_jia:
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);

			emoticonicon.setVisibility(View.VISIBLE);
			main_chat_facechoose_panel.setVisibility(View.GONE);
			key.setVisibility(View.INVISIBLE);
			spaeke.setVisibility(View.INVISIBLE);
			vioce.setVisibility(View.VISIBLE);
			InputMethodManagerUtil.hide(getBaseContext(), sendmessagetext);// 关闭键盘
			if (chat_add_panel_Layout.getVisibility() == View.GONE) {
				chat_add_panel_Layout.setVisibility(View.VISIBLE);
			} else {
				chat_add_panel_Layout.setVisibility(View.GONE);
			}
			findViewById(R.id.action_chat_view).invalidate();
			break;
		// Opens the SMS app addressed to the peer's stored mobile, with an empty body.
		case R.id.chat_btn_mes:
			String number = use.getMobile();
			Uri uri = Uri.parse("smsto:" + number);
			Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);
			intent1.putExtra("sms_body", "");
			startActivity(intent1);
			break;
		// Opens a chooser of mail apps for a mailto: address, or shows a toast when the peer has
		// no email.
		case R.id.chat_btn_email1:
			UserDbBean to_user = getUser(objectid);
			if (!TextUtils.isEmpty(to_user.getEmail())) {
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + to_user.getEmail()));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				Intent chooser = Intent.createChooser(data, Intent.ACTION_SENDTO);
				startActivity(chooser);
			} else {
				Toast.makeText(this, "用户未设置邮箱地址", Toast.LENGTH_LONG).show();
			}
			break;
		// Asks the server to set up a call between the signed-in user's mobile and the peer's
		// mobile. On success the call is added to the local call log with type 4. Server error
		// "001" gets its own message about the monthly call allowance being used up.
		case R.id.chat_btn_Call:
			final UserDbBean user = getUser(objectid);
			DbHelper<UserDbBean> userBean = new DbHelper<UserDbBean>();
			List<UserDbBean> users = userBean.queryForEq(ChatActivity.this, UserDbBean.class,
					"userid", getCurrent().getUserid());

			T.showLong(ChatActivity.this, "正在发起呼叫...");
			CallSimpleRequestDto request = new CallSimpleRequestDto();
			request.setUserid(getCurrent().getUserid());
			request.setInitiator(users.get(0).getMobile());
			request.setReceiver(user.getMobile());
			final Activity activity = ChatActivity.this;
			SaaSClient.callSimple(ChatActivity.this, request,
					new HttpResponseHandler<CallSimpleResponseDto>() {

						@Override
						public void onSuccess(CallSimpleResponseDto result) {
							T.hideLoading();
							if (!result.isSuccess()) {
								if (result.getError().equals("001")) {
									T.showLong(activity, "您本月通话时长已用完，请下月再使用");
								} else {
									T.showLong(activity, "发起呼叫出错：" + result.getError());
								}
							} else {
								T.showLong(activity, "已发起呼叫，请注意接听来电！");
								// 添加呼叫记录
								saveLog("点击拨号", 4, user);
							}
						}

						@Override
						public void onFailure(int code, String error) {
							T.hideLoading();
							if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
								T.showLong(getApplicationContext(),
										SharedPreferencesConstant.NoNetworkMessage);
							} else {
								T.showLong(activity, "系统繁忙，请稍后再试...");
							}
						}
					});
			break;
		}
	}

	/**
	 * 添加日志信息
	 * 
	 * @param info
	 * @param type
	 * @param user
	 */
	private void saveLog(String info, int type, UserDbBean user) {
		// The call log is kept in shared preferences under the CallLog constant plus "_" and the
		// user id, as parallel lists. Every save appends one element to each list, so one index
		// identifies one call across all of them. Types written in this class: 0 multi-party
		// video, 1 phone conference, 2 video, 3 voice, 4 dial.
		CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog + "_"
				+ getCurrent().getUserid(), CallLogBean.class);
		if (log == null) {
			log = new CallLogBean();
		}
		log.getInfos().add(info);
		log.getNames().add(new String[] { user.getUsername() });
		log.getUserIds().add(new Integer[] { user.getUserid() });
		log.getIcons().add(user.getHeadphoto());
		log.getTimes().add(new Date());
		log.getTypes().add(type);
		sp.setObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(), log);
	}

	/**
	 * 添加日志信息
	 * 
	 * @param isVideo
	 */
	private void saveLog(boolean isVideo) {
		// Same log, but the name, id and icon come from the conversation row and objectid; video
		// writes type 2, voice type 3.
		CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog + "_"
				+ getCurrent().getUserid(), CallLogBean.class);
		if (log == null) {
			log = new CallLogBean();
		}
		log.getInfos().add(isVideo ? "视频通话" : "语音通话");
		log.getNames().add(new String[] { group.getName() });
		log.getUserIds().add(new Integer[] { objectid });
		log.getTimes().add(new Date());
		log.getTypes().add(isVideo ? 2 : 3);
		log.getIcons().add(group.getImage());
		sp.setObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(), log);
	}

	/**
	 * Starts a group call with every stored member listed in the membership row's comma-separated
	 * user ids, skipping blank ids and ids with no stored user. At least two resolved members are
	 * required. Each member id must pass MtcUser.Mtc_UserFormUri with the argument 3, or the whole
	 * call is abandoned with a toast. The call is then logged. Only the phone conference path
	 * (isMeeting false) contacts the server, sending every member's mobile and a title of
	 * comma-joined names.
	 */
	public void MeetCall(boolean isMeeting) {
		String message = "";
		if (isMeeting) {
			message = "多方视频";
		} else {
			message = "电话会议";
		}
		DbHelper<UserGroupDbBean> groupBean = new DbHelper<UserGroupDbBean>();
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("groupid", objectid);
		where.put("userid", getCurrent().getUserid());
		UserGroupDbBean usergroup = groupBean.queryOne(this, UserGroupDbBean.class, where);
		if (usergroup != null) {
			DbHelper<UserDbBean> userdbBean = new DbHelper<UserDbBean>();
			List<UserDbBean> users = new ArrayList<UserDbBean>();
			if (!TextUtils.isEmpty(usergroup.getAlluserids())) {
				String[] userids = usergroup.getAlluserids().split(",");
				for (String userid : userids) {
					if (TextUtils.isEmpty(userid)) {
						continue;
					}
					UserDbBean user = userdbBean.queryOne(this, UserDbBean.class, "userid",
							Integer.valueOf(userid));
					if (user != null) {
						users.add(user);
					}
				}
			}

			if (users.size() == 0) {
				T.showLong(this, "当前群组没有任何用户，不能发起" + message);
			} else if (users.size() == 1) {
				T.showLong(this, "当前群组只有一个用户，不能发起" + message);
			} else {
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<Integer> userIds = new ArrayList<Integer>();
				ArrayList<String> moblies = new ArrayList<String>();
				for (int i = 0; i < users.size(); i++) {
					String ra = MtcUser
							.Mtc_UserFormUri(3, String.valueOf(users.get(i).getUserid()));
					if (ra == null) {
						Toast.makeText(this, "Please enter valid accounts", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					userIds.add(users.get(i).getUserid());
					names.add(users.get(i).getUseralias());
					moblies.add(users.get(i).getMobile());
				}
				String title = TextUtils.join(",", names);
				// 本地保存日志信息
				CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog + "_"
						+ getCurrent().getUserid(), CallLogBean.class);
				if (log == null) {
					log = new CallLogBean();
				}
				log.getInfos().add(message);
				log.getNames().add(names.toArray(new String[names.size()]));
				log.getUserIds().add(userIds.toArray(new Integer[userIds.size()]));
				log.getTimes().add(new Date());
				log.getTypes().add(isMeeting ? 0 : 1);
				log.getIcons().add("");
				sp.setObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(),
						log);
				if (!isMeeting) {
					DbHelper<UserDbBean> userBean = new DbHelper<UserDbBean>();
					UserDbBean currentuser = userBean.queryOne(ChatActivity.this, UserDbBean.class,
							"userid", getCurrent().getUserid());
					T.showLong(ChatActivity.this, "正在发起呼叫...");
					CallConferenceRequestDto request = new CallConferenceRequestDto();
					request.setUserid(currentuser.getUserid());
					request.setInitiator(currentuser.getMobile());
					request.setReceiver(moblies.toArray(new String[moblies.size()]));
					request.setTitle(title);
					final Activity activity = ChatActivity.this;
					SaaSClient.callConference(ChatActivity.this, request,
							new HttpResponseHandler<CallConferenceResponseDto>() {

								@Override
								public void onSuccess(CallConferenceResponseDto result) {
									T.hideLoading();
									if (!result.isSuccess()) {
										T.showLong(activity,
												"发起呼叫出错：" + result.getError());
									} else {
										T
												.showLong(activity, "已发起会议，请注意接听来电！");
									}
								}

								@Override
								public void onFailure(int code, String error) {
									T.hideLoading();
									if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
										T.showLong(getApplicationContext(),
												SharedPreferencesConstant.NoNetworkMessage);
									} else {
										T.showLong(activity, "系统繁忙，请稍后再试...");
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Loads the page after maxmid and appends each message at the bottom with a label from the
	 * bottom-side window. It then zeroes the conversation's unread count and saves it.
	 */
	private void initData() {
		ThreadHandlerHelper.ThreadHandler(ChatActivity.this, 1,
				new ThreadHandlerHelper.ThreadHandlerListener() {
					@Override
					public void handlerMessageCallback(android.os.Message androidmsg) {
						if (androidmsg.what == 1) {
							List<MessageDbBean> messagelists = getMessageData(groupid, maxmid,
									pagenumber);
							// The list comes back in reverse query order, so appending in list
							// order puts its last element at the bottom.
							for (int i = 0; i < messagelists.size(); i++) {
								MessageDbBean msg = messagelists.get(i);
								boolean isshowchattime = false;
								if (!TextUtils.isEmpty(msg.getSendtime())) {
									long chatTime = TimeUtil.getDateTime(msg.getSendtime()).getTime();
									isshowchattime = isShowChatTime(chatTime, 0);
								}
								setChatMsg(UUID.randomUUID().toString(), msg, view, 1,
										isshowchattime);
							}
						}
					}
				});
		DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
		group.setUnreadnumber(0);
		groupbean.update(ChatActivity.this, group);
	}

	private PowerManager.WakeLock wakeLock;

	/**
	 * Keeps the screen on at full brightness while voice is played or recorded; ON_AFTER_RELEASE
	 * keeps it lit briefly after release. A lock is only created when the field is null, so
	 * callers release first to get a fresh one.
	 */
	@SuppressLint("InvalidWakeLockTag")
	private void acquireWakeLock() {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					|PowerManager.ON_AFTER_RELEASE, this.getClass()
					.getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * Releases only a held lock and clears the field, so the next acquire builds a new lock.
	 */
	private void releaseWakeLock() {
			if (null != wakeLock&&wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
			}

	}

	private void initView() {
		activity_main_chat_add_call = (LinearLayout) findViewById(R.id.activity_main_chat_add_call);
		activity_main_chat_add_mes = (LinearLayout) findViewById(R.id.activity_main_chat_add_mes);
		activity_main_chat_add_email = (LinearLayout) findViewById(R.id.activity_main_chat_add_email);
		activity_main_chat_add_email1 = (LinearLayout) findViewById(R.id.activity_main_chat_add_email1);
		tv_btn = (TextView) findViewById(R.id.tv_btn);
		sendmessagetext = (EditText) findViewById(R.id.et_sendmessage);
		sendmessagetext.setOnClickListener(this);
		sendbutton = (Button) findViewById(R.id.btn_send);
		morebutton = (Button) findViewById(R.id.btn_jia);
		emoticonicon = (Button) findViewById(R.id.btn_emoticonicon);
		main_chat_facechoose_panel = (RelativeLayout) findViewById(R.id.activity_main_facechoose_panel);
		chat_add_panel_Layout = (LinearLayout) findViewById(R.id.activity_main_chat_add_panel);

		main_chatlog_scrollview = (ScrollView) findViewById(R.id.activity_main_chatlog_scrollview);
		main_chatlog_Layout = (LinearLayout) findViewById(R.id.activity_main_chatlog);
		main_chatlog_Layout.setOnClickListener(this);
		sendphoto = (Button) findViewById(R.id.button_photo);
		camarebutton = (Button) findViewById(R.id.chat_tool_camera);
		vioce = (Button) findViewById(R.id.btn_vioce);
		spaeke = (Button) findViewById(R.id.btn_spaek);
		btn_Call = (Button) findViewById(R.id.chat_btn_Call);
		btn_Mes = (Button) findViewById(R.id.chat_btn_mes);
		btn_email = (Button) findViewById(R.id.chat_btn_email);
		btn_email1 = (Button) findViewById(R.id.chat_btn_email1);
		key = (Button) findViewById(R.id.btn_key);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		ll_click = (LinearLayout) findViewById(R.id.ll_click);
		ll_click.setOnClickListener(this);
		emoticonicon.setOnClickListener(this);
		morebutton.setOnClickListener(this);
		spaeke.setOnClickListener(this);
		sendphoto.setOnClickListener(this);
		camarebutton.setOnClickListener(this);
		btn_Call.setOnClickListener(this);
		btn_Mes.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_email1.setOnClickListener(this);

		sendmessagetext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the keyboard's send action without sending, so only the
				// send button sends text.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					return true;
				}
				return false;
			}
		});
		sendmessagetext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				Log.i("test", "onFocusChange===========");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 100);
			}
		});
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		// A pull waits 500 ms, through handlerChart, before the older page is loaded.
		mRefreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				handlerChart.sendEmptyMessageDelayed(1, 500);
			}
		});
		// The emoji lists are read from file on first use if the shared converter has none yet.
		emojis = FaceConversionUtil.getInstace().emojiLists;
		if (emojis.size() <= 0) {
			FaceConversionUtil.getInstace().getFileText(getApplication());
			emojis = FaceConversionUtil.getInstace().emojiLists;
		}
		// Order matters: Init_viewPager builds pageViews, Init_Point sizes the dots from it, and
		// Init_Data hands the pages to the pager.
		Init_viewPager();
		Init_Point();
		Init_Data();
		// Hold-to-talk. Pressing starts a RecordeThread that only starts recording if the finger
		// is still down after 300 ms, and releasing interrupts it, so shorter taps record nothing.
		// cancelSendAudio true means a release should send. A vertical drag of more than 100
		// pixels sets it false, so the release cancels instead.
		spaeke.setOnTouchListener(new View.OnTouchListener() {
			private float y = 0;
			Thread recoder;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					aRecoreder = false;
					spaeke.setText("松开 结束");
					recored = true;
					recoder = new RecordeThread();
					recoder.start();
					break;
				case MotionEvent.ACTION_UP:
					spaeke.setText("按住 说话");
					if (recoder != null) {
						recoder.interrupt();
					}
					recored = false;
					// A recording under one second is stopped and not sent. Math.ceil receives an
					// integer division, so 2500 ms is sent as 2 seconds.
					if (cancelSendAudio) {
						String audioFile = audioRecoreder.stopRecording();

						releaseWakeLock();
						timer = audioRecoreder.getTimer();
						if (timer < 1000) {
							T.setAudioRecorderVolume(1, "录音时间太短");
							T.hideAudioRecorderView(1000);
							break;
						} else {
							T.hideAudioRecorderView(0);
						}
						if (audioRecoreder.ismediaRecorderSuccess()) {
							sendAudioMessage(false, UUID.randomUUID().toString(), audiokey,
									audioFile, (int) Math.ceil(timer / 1000), null);
						}
					} else if (aRecoreder) {
						// Reached after a drag cancel: recording had started, so it is stopped
						// without sending.
						aRecoreder = false;
						audioRecoreder.stopRecording();
						releaseWakeLock();
						T.setAudioRecorderVolume(1, "已取消语音发送");
						T.hideAudioRecorderView(1000);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// The first move event of this listener sets y; later moves are measured
					// against it.
					if (y == 0) {
						y = event.getY();
					} else {
						float t = y - event.getY();
						// Example: from y = 500, a move to 380 gives t = 120 and cancels; a move
						// to 450 gives 50 and does not.
						if (t > 100 || t < -100) {
							L.i("BaseActivity", "取消了:" + t);
							cancelSendAudio = false;
							T.setAudioRecorderVolume(1, "已取消语音发送");
							T.hideAudioRecorderView(1000);
						}
					}
					break;
				// The system cancelled the gesture, so recording is stopped and nothing is sent.
				case MotionEvent.ACTION_CANCEL:
					cancelSendAudio = false;
					audioRecoreder.stopRecording();
					releaseWakeLock();
					T.setAudioRecorderVolume(1, "已取消语音发送");
					T.hideAudioRecorderView(1000);
					break;
				default:
					break;
				}
				// Returning false leaves the touch to the button's own handling as well.
				return false;
			}
		});
		// Switches the input bar to voice mode. The keyboard and panels are hidden, the
		// hold-to-talk and keyboard buttons shown, and the emoji button removed.
		vioce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManagerUtil.hide(getBaseContext(), sendmessagetext);// 关闭键盘
				key.setVisibility(View.VISIBLE);
				spaeke.setVisibility(View.VISIBLE);
				vioce.setVisibility(View.INVISIBLE);
				chat_add_panel_Layout.setVisibility(View.GONE);
				main_chat_facechoose_panel.setVisibility(View.GONE);
				emoticonicon.setVisibility(View.GONE);
			}
		});
		// Back to text mode; the panels are left as they are.
		key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				key.setVisibility(View.INVISIBLE);
				spaeke.setVisibility(View.INVISIBLE);
				vioce.setVisibility(View.VISIBLE);
				emoticonicon.setVisibility(View.VISIBLE);
			}
		});
		sendbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text over 500 characters is refused with a toast. The field is cleared in both
				// cases, so 501 characters give a toast, nothing is sent and the draft is gone.
				String m = sendmessagetext.getText().toString();
				if (!TextUtils.isEmpty(m)) {
					if (m.length() > 500) {
						Toast.makeText(ChatActivity.this, "你输入的文字过长，请重新输入", Toast.LENGTH_LONG).show();
					} else {
						sendTextMessage(false, UUID.randomUUID().toString(), m, null);
					}
					sendmessagetext.setText(null);
				}
			}
		});
		sendmessagetext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button replaces the more button while the field has text.
				if (s.toString().isEmpty()) {
					sendbutton.setVisibility(View.GONE);
					morebutton.setVisibility(View.VISIBLE);
				} else {
					sendbutton.setVisibility(View.VISIBLE);
					morebutton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * One player shared by every voice bubble, so only one message plays at a time; isPalying and
	 * currentPalyView track what it is playing.
	 */
	MediaPlayer mp = new MediaPlayer();

	boolean isPalying = false;
	private int timer;

	ImageView currentPalyView;

	/**
	 * Plays the voice message behind log_audio. An unplayed received message is first marked
	 * played. Its unread dot is hidden, and a MessageExpandDbBean of type 1 with content "true" is
	 * stored for its id unless one exists; getMsgView checks for that row next time. Tapping the
	 * bubble that is playing stops it. Tapping another bubble stops the first and resets its icon.
	 * Without a local file path it only releases the wake lock.
	 */
	private void palyAudio(ImageView log_audio, MediaPlayer.OnCompletionListener callback) {
		int postion = -1;
		releaseWakeLock();
		acquireWakeLock();
		if (unPalys.contains(log_audio)) {
			for (int i = 0; i < unPalys.size(); i++) {
				if (unPalys.get(i).equals(log_audio)) {
					postion = i;
				}
			}
			ImageView unread = (ImageView) log_audio
					.getTag(R.id.tag_chat_msg_audio_unPalyUnReadTag);
			unread.setVisibility(View.GONE);
			// The dot's tag holds the message id set in getMsgView.
			int mid = Integer.valueOf(unread.getTag().toString());
			DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("mid", mid);
			where.put("type", 1);
			List<MessageExpandDbBean> messageExpandDbBean = meDbBean.queryForFieldValues(this,
					MessageExpandDbBean.class, where);
			if (messageExpandDbBean == null || messageExpandDbBean.size() == 0) {
				MessageExpandDbBean me = new MessageExpandDbBean();
				me.setMid(mid);
				me.setGroupid(groupid);
				me.setType(1);
				me.setContent("true");
				meDbBean.create(this, me);
			}
			unPalys.remove(log_audio);
		}
		Object localTag = log_audio.getTag(R.id.tag_chat_msg_audio_unPalyLocalTag);
		String loacl = localTag == null ? "" : localTag.toString();
		if (TextUtils.isEmpty(loacl)) {
			releaseWakeLock();
			return;
		}
		File file = new File(loacl);
		final String me = log_audio.getTag(R.id.tag_chat_msg_audio_isself).toString();
		if (isPalying) {
			mp.stop();
			anim.stop();
			if (me.equals("me")) {
				log_audio.setBackgroundResource(R.drawable.chatting_voice_left);
			} else {
				log_audio.setBackgroundResource(R.drawable.chatting_voice_right3);
			}
			isPalying = false;
			// A second tap on the same bubble acts as stop.
			if (log_audio == currentPalyView) {
				releaseWakeLock();
				return;
			} else {
				if (currentPalyView.getTag(R.id.tag_chat_msg_audio_isself).toString().equals("me")) {
					currentPalyView.setBackgroundResource(R.drawable.chatting_voice_left);
				} else {
					currentPalyView.setBackgroundResource(R.drawable.chatting_voice_right3);
				}
			}
		}
		if (me.equals("me")) {
			anim = (AnimationDrawable) getResources().getDrawable(R.anim.chatting_voice_left);
		} else {
			anim = (AnimationDrawable) getResources().getDrawable(R.anim.chatting_voice_right);
		}
		log_audio.setBackgroundDrawable(anim);
		anim.start();
		if (file != null && file.isFile()) {
			currentPalyView = log_audio;
			final int finalPostion = postion;

			// On completion the icon is restored, the callback run and the next unplayed message
			// started. The played view was removed from unPalys, so its old index now holds the
			// next one: with [A, B, C], playing B (index 1) leaves [A, C], and completion plays
			// index 1, which is C. Exceptions here are swallowed, and the wake lock is released in
			// every case.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						isPalying = false;
						anim.stop();
						if (me.equals("me")) {
							log_audio.setBackgroundResource(R.drawable.chatting_voice_left);
						} else {
							log_audio.setBackgroundResource(R.drawable.chatting_voice_right3);
						}
						if (callback != null) {
							callback.onCompletion(mp);
						}
						if (!unPalys.isEmpty() && finalPostion != -1) {
							palyAudio(unPalys.get(finalPostion), null);
						}
					} catch (Exception e) {
					} finally {
						releaseWakeLock();
					}
				}
			});
			try {
				// reset returns the shared player to idle, which setDataSource requires after an
				// earlier play or stop; prepare loads the file synchronously.
				mp.reset();
				mp.setDataSource(file.getPath());
				mp.prepare();
				mp.start();
				isPalying = true;
			} catch (Exception e) {
				T.showLong(this, "播放语音出错：" + e.getMessage());
				Log.i("test", "播放语音出错：" + e.getMessage());
			}
		} else {
			T.showLong(this, "播放语音出错：文件已删除");
		}
	}

	/**
	 * Sends a recorded voice message. A call with the same audiokey as the previous send is
	 * ignored, so the 60-second auto-send and the release handler cannot both send one recording;
	 * resends pass a fresh key. The bubble is shown first unless this is a resend. The file is
	 * then uploaded to the "audios" bucket, and its URL is posted as a type 3 message with the
	 * length in seconds.
	 */
	protected void sendAudioMessage(final boolean isReSendMessage, final String uuid,
			String audiokey, String audioFile, int timer, View currentView) {
		if (!sendaudiokey.equals(audiokey)) {
			sendaudiokey = audiokey;
			final MessageDbBean messageDbBean = new MessageDbBean();
			final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
			final DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
			MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.whoosh);
			mMediaPlayer.start();
			String bucketName = "audios";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			messageDbBean.setRid(objectid);
			messageDbBean.setSendtime(format.format(new Date()));
			messageDbBean.setSendid(String.valueOf(userDto.getUserid()));
			messageDbBean.setAudiolength(timer);
			messageDbBean.setType(1);
			messageDbBean.setGroupid(groupid);
			messageDbBean.setContenttype(3);
			messageDbBean.setLocal(audioFile);
			messageDbBean.setContent("");
			if (!isReSendMessage) {
				mark = 1;
				boolean isshowchattime = false;
				if (!TextUtils.isEmpty(messageDbBean.getSendtime())) {
					long chatTime = TimeUtil.getDateTime(messageDbBean.getSendtime()).getTime();
					isshowchattime = isShowChatTime(chatTime, 0);
				}
				setChatMsg(uuid, messageDbBean, currentView, mark, isshowchattime);
			}
			try {
				File audioFileinfo = new File(audioFile);
				HttpResponseHandler<FileUploadResponseDto> handler = new HttpResponseHandler<FileUploadResponseDto>() {
					@Override
					public void onSuccess(FileUploadResponseDto result) {
						super.onSuccess(result);
						url = result.getUrl();
						messageDbBean.setContent(url);
						SendMessageRequestDto sendMessageRequestDto = new SendMessageRequestDto();
						// Personal chats post request type 1 with the peer as receiver; group
						// chats post type 2 with objectid as the group id. Either way the local
						// conversation row is looked up, or created, by its composed key.
						if (grouptype == 1) {
							group = getPersonalGroup(objectid, group.getName(), group.getImage(),
									true);
							PersonalMessage personalMessage = new PersonalMessage();
							sendMessageRequestDto.setType(1);
							personalMessage.setType(3);
							personalMessage.setRid(objectid);
							personalMessage.setSid(userDto.getUserid());
							personalMessage.setMessage(url);
							personalMessage.setSpeechlength("" + timer);
							String content = gson.toJson(personalMessage);
							sendMessageRequestDto.setContent(content);
						} else {
							group = getGroupGroup(objectid, "", null, true);
							sendMessageRequestDto.setType(2);
							GroupMessageDto groupMessageDto = new GroupMessageDto();
							groupMessageDto.setType(3);
							groupMessageDto.setSid(userDto.getUserid());
							groupMessageDto.setGid(objectid);
							groupMessageDto.setMessage(url);
							if (groupImage != null && !group.getImage().toLowerCase().startsWith("http://")) {
								group.setImage(groupImage);
							}
							groupMessageDto.setSpeechlength("" + timer);
							String content = gson.toJson(groupMessageDto);
							sendMessageRequestDto.setContent(content);
						}
						SaaSClient.Sendmessage(ChatActivity.this, sendMessageRequestDto,
								new HttpResponseHandler<SendMessageResponseDto>() {
									@Override
									public void onSuccess(SendMessageResponseDto result) {
										// Only a true server result stores the row. The row's id
										// after create then becomes the conversation's newest
										// message id, and listeners are told. A resent bubble has
										// its error icon cleared; any failure shows it again.
										if (result.getResult()) {
											try {
												messagebean
														.create(ChatActivity.this, messageDbBean);
												group.setUnreadnumber(
														0);
												group.setNewmid(
														messageDbBean
																.getId());
												group.setNewmcontent(
														messageDbBean
																.getContent());
												group.setNewmcontenttype(
														messageDbBean
																.getContenttype());
												group.setModifiedtime(
														messageDbBean
																.getSendtime());
												groupbean.update(ChatActivity.this, group);
												groupChange(group.getGroupid());
												if (isReSendMessage) {
													changeMsgViewSendErrorResult(uuid, true,
															messageDbBean);
												}
											} catch (Exception e) {
												e.printStackTrace();
												changeMsgViewSendErrorResult(uuid, false,
														messageDbBean);
											}
										} else {
											changeMsgViewSendErrorResult(uuid, false, messageDbBean);
										}
									}

									@Override
									public void onFailure(int code, String error) {
										super.onFailure(code, error);
										mark = 0;
										L.w("BaseActivity", "发送语音消息==>onFailure==>:code" + code
												+ ";error:" + error);
										if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
											T.showLong(getApplicationContext(),
													SharedPreferencesConstant.NoNetworkMessage);
										} else {
											T.showLong(ChatActivity.this,
													"系统繁忙，请稍后再试...");
										}
										changeMsgViewSendErrorResult(uuid, false, messageDbBean);
									}
								});
					}

					@Override
					public void onFailure(int code, String error) {
						super.onFailure(code, error);
						mark = 0;
						L.w("BaseActivity", "发送语音消息==>onFailure==>:code" + code + ";error:" + error);
						T.showLong(ChatActivity.this, "发送语音消息出错：" + error);
						changeMsgViewSendErrorResult(uuid, false, messageDbBean);
					}
				};
				SaaSClient.uploadfile(this, bucketName, audioFileinfo.getName(), "video/3gpp",
						audioFileinfo, handler);
			} catch (Exception e) {
				T.showLong(this, "发送语音消息出错：" + e.getMessage());
				L.w("BaseActivity", "发送语音消息出错==>" + e.toString());
			}
		}
	}

	/**
	 * Posts to the UI thread. Given an existing bubble (a resend), it only hides that bubble's
	 * error icon when mark is 1; otherwise it appends a new bubble. Either way the log then
	 * scrolls down.
	 */
	private void setChatMsg(final String uuid, final MessageDbBean msg, final View currentView,
			final int mark, final boolean isshowchattime) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (currentView != null) {
					if (mark == 1) {
						ImageView chat_msg_error = (ImageView) currentView
								.findViewById(R.id.chat_msg_error);
						chat_msg_error.setVisibility(View.GONE);
					}
				} else {
					main_chatlog_Layout.addView(getMsgView(uuid, msg, mark, isshowchattime));
				}
				scrollToBottom();
			}
		});
	}

	/**
	 * Scrolls in two steps. The first is immediate, to the height difference, clamped at 0 when
	 * the content is shorter: 800 px of bubbles in a 1200 px view gives -400, so 0. The second is
	 * a fullScroll 100 ms later, once new views are measured.
	 */
	private void scrollToBottom() {
		final Handler mHandlers = new Handler();
		mHandlers.post(new Runnable() {
			@Override
			public void run() {
				if (main_chatlog_scrollview != null && main_chatlog_Layout != null) {
					int offset = main_chatlog_Layout.getMeasuredHeight()
							- main_chatlog_scrollview.getHeight();
					if (offset < 0) {
						offset = 0;
					}
					main_chatlog_scrollview.scrollTo(0, offset);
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
	 * Builds one bubble. The current user's messages use the right-hand layout and others the
	 * left. Group chats add 35 px top padding for the sender name, taken from stored users and
	 * then from deleted users, cut to 10 characters. The avatar comes from the cache or is loaded
	 * and rounded. The content type then decides the body: 1 text, 2 image, 3 voice. The view is
	 * tagged with uuid so changeMsgViewSendErrorResult and delete can find it.
	 */
	private View getMsgView(final String uuid, final MessageDbBean msg, int mark,
			boolean isshowchattime) {
		final boolean isself = msg.getSendid().equals(String.valueOf(userDto.getUserid()));
		View view;
		if (isself) {
			view = getLayoutInflater().inflate(R.layout.activity_chat_item, main_chatlog_Layout,
					false);
			LinearLayout ll_chat_right = (LinearLayout) view.findViewById(R.id.ll_chat);
			if (group.getType() != 1) {
				ll_chat_right.setPadding(0, 35, 0, 0);
			}
		} else {
			view = getLayoutInflater().inflate(R.layout.activity_chat_mag_left, main_chatlog_Layout,
					false);
			LinearLayout ll_chat_left = (LinearLayout) view.findViewById(R.id.ll_chat_left);
			if (group.getType() != 1) {
				ll_chat_left.setPadding(0, 35, 0, 0);
			}
		}
		UserDbBean userDbBean = getUserData(msg.getSendid());
		DelectedUserDbBean delectedUserDbBean = null;
		if (userDbBean == null) {
			delectedUserDbBean = getDelectUserData(msg.getSendid());
		}
		final TextView msg_sendusername = (TextView) view
				.findViewById(R.id.chat_msg_sendusername);
		if (group.getType() != 1) {
			if (userDbBean != null) {
				if (userDbBean.getUseralias().length() > 10) {
					msg_sendusername.setText(userDbBean.getUseralias().substring(0, 10) + "...");
				} else {
					msg_sendusername.setText(userDbBean.getUseralias());
				}
			} else if (delectedUserDbBean != null) {
				if (delectedUserDbBean.getUseralias().length() > 10) {
					msg_sendusername.setText(delectedUserDbBean.getUseralias().substring(0, 10)
							+ "...");
				} else {
					msg_sendusername.setText(delectedUserDbBean.getUseralias());
				}
			}
		}
		TextView msg_sendtime = (TextView) view.findViewById(R.id.chat_msg_sendtime);
		if (!TextUtils.isEmpty(msg.getSendtime())) {
			long chatTime = TimeUtil.getDateTime(msg.getSendtime()).getTime();
			// The time text is set even when hidden; only its visibility depends on
			// isshowchattime.
			if (!isshowchattime) {
				msg_sendtime.setVisibility(View.GONE);
			}
			String timeString = TimeUtil.getChatTime(chatTime);
			msg_sendtime.setText(timeString);
		}

		final ImageView msg_userhead = (ImageView) view.findViewById(R.id.chat_msg_userhead);
		// Parses the sender id string; a non-numeric id throws NumberFormatException.
		final Integer userheadkey = new Integer(msg.getSendid());
		if (UserHeads.containsKey(userheadkey)) {
			Bitmap bp = UserHeads.get(userheadkey);
			msg_userhead.setImageBitmap(bp);
		} else if (userDbBean != null) {
			if (!TextUtils.isEmpty(userDbBean.getHeadphoto())) {
				AsynImageLoader loader = new AsynImageLoader();
				String fileName = MD5Util.MD5(userDbBean.getHeadphoto());
				String localpath = SaaSApplication.getInstance()
						.getMyFilesDir("AddressHeadImgs").getPath()
						+ "/" + fileName;
				loader.loadImageAsyn(localpath, userDbBean.getHeadphoto(), new AsynImageLoader.ImageCallback() {
					@Override
					public void loadImage(String path, Bitmap bitmap) {
						// Avatars are clipped with corner radius 85 and cached on their first load
						// only.
						Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(bitmap, 85);
						if (roundedCornerBitmap != null) {
							msg_userhead.setImageBitmap(roundedCornerBitmap);
							if (!UserHeads.containsKey(userheadkey)) {
								UserHeads.put(userheadkey, roundedCornerBitmap);
							}
						}
					}

				});
			}
		} else if (delectedUserDbBean != null) {
			if (!TextUtils.isEmpty(delectedUserDbBean.getHeadphoto())) {
				AsynImageLoader loader = new AsynImageLoader();
				String fileName = MD5Util.MD5(delectedUserDbBean.getHeadphoto());
				String localpath = SaaSApplication.getInstance()
						.getMyFilesDir("AddressHeadImgs").getPath()
						+ "/" + fileName;
				loader.loadImageAsyn(localpath, delectedUserDbBean.getHeadphoto(),
						new AsynImageLoader.ImageCallback() {
							@Override
							public void loadImage(String path, Bitmap bitmap) {
								Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(bitmap,
										85);
								if (roundedCornerBitmap != null) {
									msg_userhead.setImageBitmap(roundedCornerBitmap);
									if (!UserHeads.containsKey(userheadkey)) {
										UserHeads.put(userheadkey, roundedCornerBitmap);
									}
								}
							}
						});
			}
		}
		// The tag carries the sender id to the click handler, which opens that user's details.
		msg_userhead.setTag(msg.getSendid());
		msg_userhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent detailintent = new Intent(ChatActivity.this, LinkManDetailActivity.class);
				detailintent.putExtra("userid",
						Integer.valueOf(String.valueOf(msg_userhead.getTag())));
				startActivity(detailintent);
			}
		});
		switch (msg.getContenttype()) {
		case 1:// 文本
			TextView msg_text = (TextView) view.findViewById(R.id.chat_msg_text);
			msg_text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					String[] contents = { "复制", "转发", "删除" };
					showMsgDialog(uuid, contents, msg);
					return true;
				}
			});
			// Emoji codes in the text are replaced by images at size 40, scaled by density.
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
					getBaseContext(), msg.getContent(), 40, density);
			msg_text.setText(spannableString);
			msg_text.setVisibility(View.VISIBLE);
			break;
		case 2:// 图片
			final ImageView msg_img = (ImageView) view.findViewById(R.id.chat_msg_img);
			msg_img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					String[] contents = { "转发", "删除" };
					showMsgDialog(uuid, contents, msg);
					return true;
				}
			});
			msg_img.setVisibility(View.VISIBLE);
			File imgFile = null;
			// Every image bubble adds a PicItem that starts with the stored local path as both
			// local and url; a download below replaces them.
			final PicItem picItem = new PicItem();
			picItem.setId(msg.getId());
			picItem.setUuid(uuid);
			picItem.setLoacl(msg.getLocal());
			picItem.setUrl(msg.getLocal());
			picItem.setTime(msg.getSendtime());
			piclist.add(picItem);
			msg_img.setTag(uuid);
			// Three sources are tried in order. The first is the saved thumbnail. The second is
			// the full local file, from which setMsgImg builds and saves a thumbnail. The third is
			// a download of the content URL, which is saved under the conversation's folder and
			// recorded in the row.
			if (!TextUtils.isEmpty(msg.getSmalllocal())) {
				imgFile = new File(msg.getSmalllocal());
			}
			if (imgFile != null && imgFile.exists()) {
				ThreadHandlerHelper.ThreadHandler(ChatActivity.this, 1,
						new ThreadHandlerHelper.ThreadHandlerListener() {
							@Override
							public void handlerMessageCallback(android.os.Message androidmsg) {
								if (androidmsg.what == 1) {
									Bitmap bm = BitmapFactory.decodeFile(msg.getSmalllocal());
									msg_img.setImageBitmap(bm);
								}
							}
						});
				msg_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (piclist.size() > 0) {
							Collections.sort(piclist);
							Intent intent = new Intent(ChatActivity.this, PicActivity.class);
							intent.putExtra("id", v.getTag().toString());
							intent.putExtra("pics", (Serializable) piclist);
							Bundle bundle = new Bundle();
							bundle.putSerializable("messageDbBean", msg);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			} else {
				if (!TextUtils.isEmpty(msg.getLocal())) {
					imgFile = new File(msg.getLocal());
				}
				if (imgFile != null && imgFile.exists()) {
					ThreadHandlerHelper.ThreadHandler(ChatActivity.this, 1,
							new ThreadHandlerHelper.ThreadHandlerListener() {
								@Override
								public void handlerMessageCallback(android.os.Message androidmsg) {
									if (androidmsg.what == 1) {
										setMsgImg(msg, msg.getLocal(), msg_img, isself);
									}
								}
							});
					msg_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (piclist.size() > 0) {
								Collections.sort(piclist);
								Intent intent = new Intent(ChatActivity.this, PicActivity.class);
								intent.putExtra("id", v.getTag().toString());
								intent.putExtra("pics", (Serializable) piclist);
								Bundle bundle = new Bundle();
								bundle.putSerializable("messageDbBean", msg);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				} else {
					final String imgUrl = msg.getContent();
					Log.i("test", "imgUrl================" + imgUrl);
					if (!TextUtils.isEmpty(imgUrl)) {
						final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
						httpClient.get(imgUrl, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// Only a 200 reply with a non-empty body that decodes to a bitmap
								// is saved.
								if (statusCode == 200 && responseBody.length > 0) {
									Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0,
											responseBody.length);
									if (bitmap != null && (bitmap.getWidth() != 0
											|| bitmap.getHeight() != 0)) {
										String imgDirPath = SaaSApplication.getInstance()
												.getMyFilesDir(
														"ChatImgs/" + MD5Util.MD5(groupid)).getPath();
										String imgName = UUID.randomUUID().toString();
										String local = FileUtil.byte2File(responseBody, imgDirPath,
												imgName);
										setMsgImg(msg, local, msg_img, isself);
										// Taps open the viewer only when the picture has a local
										// path, so a failed save leaves the bubble inert.
										if (!local.equals("")) {
											picItem.setLoacl(local);
											picItem.setUrl(local);
										} else {
											picItem.setUrl("");
										}
										msg_img.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (piclist.size() > 0
														&& !TextUtils.isEmpty(picItem.getLoacl())) {
													Collections.sort(piclist);
													Intent intent = new Intent(ChatActivity.this,
															PicActivity.class);
													intent.putExtra("id", uuid);
													intent.putExtra("pics", (Serializable) piclist);
													Bundle bundle = new Bundle();
													bundle.putSerializable("messageDbBean", msg);
													intent.putExtras(bundle);
													startActivity(intent);
												}
											}
										});
										msg.setLocal(local);
										try {
											messagebean.update(ChatActivity.this, msg);
										} catch (Exception e) {
											L.e("BaseActivity", e.toString());
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// Clears sendImage so no thumbnail scroll is pending for this
								// image.
								sendImage = false;
								L.e("BaseActivity", "加载聊天图片[" + imgUrl + "]出错：statusCode:" + statusCode
										+ ";Throwable:" + error.toString());
							}
						});

					}
				}
			}
			break;

		case 3:// 录音

			final FrameLayout chat_msg_con = (FrameLayout) view.findViewById(R.id.chat_msg_con);
			chat_msg_con.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// The menu offers the output not in use: speaker while playing through the
					// earpiece, earpiece otherwise.
					if (earphone) {
						String[] contents = { "转发", "删除", "扬声器播放" };
						showMsgDialog(uuid, contents, msg);
					} else {
						String[] contents = { "转发", "删除", "听筒播放" };
						showMsgDialog(uuid, contents, msg);
					}
					return true;
				}
			});

			final TextView lengthmsg = (TextView) view.findViewById(R.id.chat_msg_audio_length);
			final ImageView msg_audio = (ImageView) view.findViewById(R.id.chat_msg_audio);
			// 改变是否自己语音播放背景图片
			msg_audio.setVisibility(View.VISIBLE);
			if (msg.getSendid().equals(String.valueOf(userDto.getUserid()))) {
				msg_audio.setTag(R.id.tag_chat_msg_audio_isself, "me");
			} else {
				msg_audio.setTag(R.id.tag_chat_msg_audio_isself, "other");
			}

			// A received message with no type 1 MessageExpandDbBean is unplayed. Its dot is shown
			// and linked to the icon, and the icon is queued in unPalys for chained playback.
			if (!isself) {
				ImageView isunreadimageView = (ImageView) view.findViewById(R.id.iv_isunread);
				isunreadimageView.setTag(msg.getId());
				DbHelper<MessageExpandDbBean> meDbBean = new DbHelper<MessageExpandDbBean>();
				Map<String, Object> where = new HashMap<String, Object>();
				where.put("mid", msg.getId());
				where.put("type", 1);
				List<MessageExpandDbBean> messageExpandDbBean = meDbBean.queryForFieldValues(this,
						MessageExpandDbBean.class, where);
				if (messageExpandDbBean == null || messageExpandDbBean.size() == 0) {
					isunreadimageView.setVisibility(View.VISIBLE);
					msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyUnReadTag, isunreadimageView);
					unPalys.add(msg_audio);
				}
			}

			chat_msg_con.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (anim != null) {
							anim.stop();
						}
						ImageView log_audio = (ImageView) v.findViewById(R.id.chat_msg_audio);
						palyAudio(log_audio, null);
					} catch (Exception e) {
					}
				}
			});
			File playerFile = null;
			if (!TextUtils.isEmpty(msg.getLocal())) {
				playerFile = new File(msg.getLocal());
			}
			// A stored length sizes the bubble at once; otherwise the prepared player below reads
			// the length from the file.
			if (msg.getAudiolength() > 0) {
				lengthmsg.setText(msg.getAudiolength() + "''");
				lengthmsg.setVisibility(View.VISIBLE);
				setVioceFrameLayoutWidth(msg.getAudiolength(), chat_msg_con);
			}
			// Local file: its path is put on the icon for palyAudio, and a throwaway player is
			// prepared to read the duration.
			if (playerFile != null && playerFile.exists()) {
				msg_audio.setTag(R.id.tag_chat_msg_audio_unPalyLocalTag, msg.getLocal());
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
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Duration in whole seconds, rounded down with a floor of 1: 800 ms gives
						// 1 and 2500 ms gives 2. The length is set on the bean but not saved here.
						if (msg.getAudiolength() <= 0) {
							int size = mp.getDuration();
							int duration = size / 1000;
							if (duration == 0) {
								duration = 1;
							}
							lengthmsg.setText(duration + "''");
							msg.setAudiolength(duration);
							lengthmsg.setVisibility(View.VISIBLE);
							setVioceFrameLayoutWidth(duration, chat_msg_con);
						}
						mp.release();
					}

				});
			} else {
				// No local file: the audio is downloaded from the content URL and saved as a
				// UUID-named .amr file in a folder named "ChatAudios" plus the MD5 of groupid. The
				// path is stored in the row so later builds play it locally.
				final String audioUrl = msg.getContent();
				final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
				httpClient.get(audioUrl, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200 && responseBody.length > 0) {
							String audioDirPath = SaaSApplication.getInstance()
									.getMyFilesDir(
											"ChatAudios"
													+ MD5Util.MD5(groupid)).getPath();
							String audioName = UUID.randomUUID().toString() + ".amr";
							String fielPath = FileUtil.byte2File(responseBody, audioDirPath,
									audioName);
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
								player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										if (msg.getAudiolength() <= 0) {
											int size = mp.getDuration();
											int duration = size / 1000;
											if (duration == 0) {
												duration = 1;
											}
											lengthmsg.setText(duration + "''");
											msg.setAudiolength(duration);
											lengthmsg.setVisibility(View.VISIBLE);
											setVioceFrameLayoutWidth(duration,
													chat_msg_con);
										}
										mp.release();
									}
								});
								msg.setLocal(fielPath);
								try {
									messagebean.update(ChatActivity.this, msg);
								} catch (Exception e) {
									L.w("BaseActivity", e.toString());
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						L.e("BaseActivity", "加载语音文件[" + audioUrl + "]出错：statusCode:" + statusCode
								+ ";Throwable:" + error.toString());
					}
				});
			}
			break;
		}
		view.setTag(uuid);
		return view;
	}

	/**
	 * Builds the bubble thumbnail. The image is reduced with 80 and 160 density-scaled pixels as
	 * limits and cut into the left or right bubble frame. It is saved as PNG under
	 * "ChatSmallImgs/" plus the MD5 of groupid, and the path is stored as smalllocal, so the next
	 * build of this bubble takes the first branch of getMsgView.
	 */
	private void setMsgImg(final MessageDbBean msg, String local, final ImageView msg_img,
			final boolean isself) {
		final Bitmap in = BitmapUtils.extractThumbnail(local, (int) (80 * density),
				(int) (160 * density));
		ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
			@Override
			public void handlerMessageCallback(android.os.Message androidmsg) {
				int what = androidmsg.what;
				try {
					if (what == 1) {
						Bitmap bp = WeChatImageClippingHelper.CreateImage(
								!isself ? bgbaseleft : bgbaseright, in);
						try {
							String imgDirPath = SaaSApplication.getInstance()
									.getMyFilesDir("ChatSmallImgs/" + MD5Util.MD5(groupid))
									.getPath();
							String imgName = UUID.randomUUID().toString();
							String filepath = imgDirPath + "/" + imgName;
							File file = new File(filepath);
							BufferedOutputStream bos;
							bos = new BufferedOutputStream(new FileOutputStream(file));
							bp.compress(Bitmap.CompressFormat.PNG, 100, bos);
							bos.flush();
							bos.close();
							msg.setSmalllocal(filepath);
							DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
							messagebean.update(ChatActivity.this, msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
						msg_img.setImageBitmap(bp);
						// sendImage marks a freshly sent image. Its first thumbnail scrolls the
						// log down once and clears the flag.
						if (sendImage) {
							sendImage = false;
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
								}
							}, 100);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Finds the bubble by its uuid tag. Success hides both icons. Failure shows the error icon,
	 * and tapping it swaps in the loading icon and resends with the same uuid, so the same bubble
	 * is updated.
	 */
	private void changeMsgViewSendErrorResult(final String uuid, boolean isSendSuccess,
			final MessageDbBean msg) {
		final View view = main_chatlog_Layout.findViewWithTag(uuid);
		final ImageView failIcon = (ImageView) view.findViewById(R.id.chat_msg_error);
		final ImageView loadIcon = (ImageView) view.findViewById(R.id.chat_msg_loading);
		if (isSendSuccess) {
			failIcon.setVisibility(View.GONE);
			loadIcon.setVisibility(View.GONE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 100);
		} else {
			failIcon.setVisibility(View.VISIBLE);
			loadIcon.setVisibility(View.GONE);
			failIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					failIcon.setVisibility(View.GONE);
					loadIcon.setVisibility(View.VISIBLE);
					reSendMessage(uuid, msg, view);
				}
			});
		}
	}

	/**
	 * Actions are chosen by label text, so the labels passed from getMsgView must match the case
	 * strings: copy, forward, delete, speaker playback and earpiece playback. Nothing happens
	 * without a uuid or message. Delete removes stored rows only when the message has an id, and
	 * hides the bubble either way. The two output choices flip earphone and save it.
	 */
	private void showMsgDialog(final String uuid, final String[] contents,
			final MessageDbBean msg) {
		if (!TextUtils.isEmpty(uuid) && msg != null) {
			AlertListDialogHelper.showDialog(this, contents, new AlertListDialogHelper.OnItemClickListener() {
				@Override
				public void OnItemClick(final int clickposition) {
					try {
						switch (contents[clickposition]) {
						case "复制":
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText(msg.getContent());
							T.showLong(ChatActivity.this, "已复制");
							break;
						case "转发":
							Intent intent = new Intent(ChatActivity.this,
									MessageForwardedActivity.class);

							intent.putExtra("groupid", msg.getGroupid());
							intent.putExtra("content", msg.getContent());
							intent.putExtra("contenttype", msg.getContenttype());
							intent.putExtra("local", msg.getLocal());
							intent.putExtra("audiolength", msg.getAudiolength());
							startActivity(intent);
							break;
						case "删除":
							if (msg.getId() > 0) {
								deletemsg(msg);
							}
							main_chatlog_Layout.findViewWithTag(uuid).setVisibility(View.GONE);
							T.showLong(ChatActivity.this, "已删除");
							break;

						case "扬声器播放":
							earphone = !earphone;
							setSpeakerphoneOn(true);
							prefs.setValue(SharedPreferencesConstant.Earphone, earphone);
							Toast.makeText(ChatActivity.this, "已切换为扬声器播放模式",
									Toast.LENGTH_LONG).show();
							break;

						case "听筒播放":
							earphone = !earphone;
							setSpeakerphoneOn(false);
							prefs.setValue(SharedPreferencesConstant.Earphone, earphone);
							Toast.makeText(ChatActivity.this, "已切换为听筒播放模式",
									Toast.LENGTH_LONG).show();
							break;
						}
					} catch (Exception ex) {

					}
				}
			});
		}
	}

	/**
	 * Removes the message and its app and expand rows. It then rebuilds the conversation summary
	 * from the first row of a page from cursor 0, or empties the summary when no row is left, and
	 * notifies listeners.
	 */
	private void deletemsg(MessageDbBean msg) {
		DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
		messagebean.remove(this, msg);
		MessageDbHelper messagedb = new MessageDbHelper();
		messagedb.deleteAppMessage(ChatActivity.this, msg.getId());
		messagedb.deleteMessageExpand(ChatActivity.this, msg.getId());
		List<MessageDbBean> messages = messagedb.queryForPageSize(this, groupid, 0, 1);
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
		groupbean.update(this, group);
		groupChange(group.getGroupid());
	}

	/**
	 * Bubble width grows with length: 60 dp minimum, 8 dp per second up to 10 s, 2 dp per second
	 * up to 30 s, 1 dp per second up to 60 s, then fixed. Example at density 2: 5 s gives 120 + 80
	 * = 200 px, 20 s gives 160 + 120 + 40 = 320 px, and 60 s or more gives 420 px.
	 */
	private void setVioceFrameLayoutWidth(int duration, FrameLayout fl) {
		ViewGroup.LayoutParams ps = fl.getLayoutParams();
		int d = 0;
		int mind = (int) (60 * density);
		float firstp = 8 * density;
		float secondp = 2 * density;
		float thirdp = 1 * density;
		if (duration <= 10) {
			d = mind + (int) (duration * firstp);
		} else if (duration <= 30) {
			d = (int) (10 * firstp) + mind + (int) ((duration - 10) * secondp);
		} else if (duration <= 60) {
			d = (int) (10 * firstp) + mind + (int) (20 * secondp) + (int) ((duration - 30) * thirdp);
		} else {
			d = (int) (10 * firstp) + mind + (int) (20 * secondp) + (int) (30 * thirdp);
		}
		ps.width = d;
		fl.setLayoutParams(ps);
	}

	/**
	 * First stored user with this id, or null.
	 */
	private UserDbBean getUserData(String sendid) {
		DbHelper<UserDbBean> userDbBeanDbHelper = new DbHelper<UserDbBean>();
		List<UserDbBean> userDbBeans = userDbBeanDbHelper.queryForEq(this, UserDbBean.class,
				"userid", sendid);
		Log.i("test", "userDbBeans==========" + userDbBeans.size());
		if (userDbBeans.size() > 0) {
			return userDbBeans.get(0);
		}
		return null;
	}

	/**
	 * Same lookup in the deleted-user table.
	 */
	private DelectedUserDbBean getDelectUserData(String sendid) {
		DbHelper<DelectedUserDbBean> userDbBeanDbHelper = new DbHelper<DelectedUserDbBean>();
		List<DelectedUserDbBean> userDbBeans = userDbBeanDbHelper.queryForEq(this,
				DelectedUserDbBean.class, "userid", sendid);
		if (userDbBeans.size() > 0) {
			return userDbBeans.get(0);
		}
		return null;
	}

	/**
	 * Decodes the bounds only, then decodes with a sample size equal to the larger of the two
	 * truncated ratios, at least 1. Example: 2000 x 1000 into w 800, h 600 gives ratios 2 and 1,
	 * so 2. The decoder rounds a sample size down to a power of two.
	 */
	public static Bitmap zoomBitmap(String bitmapPath, int w, int h) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(bitmapPath, options);
		int hbe = (int) ((float) options.outHeight / h);
		if (hbe <= 0) {
			hbe = 1;
		}
		int wbe = (int) ((float) options.outWidth / w);
		if (wbe <= 0) {
			wbe = 1;
		}
		options.inJustDecodeBounds = false;
		if (hbe <= wbe) {
			hbe = wbe;
		}
		options.inSampleSize = hbe;
		bitmap = BitmapFactory.decodeFile(bitmapPath, options);
		return bitmap;
	}

	// 聊天时间处理
	private boolean isShowChatTime(long chatTime, int asc) {
		// Decides labels for appended messages. The first call labels the message and opens a
		// four-minute window starting at chatTime, also seeding the top-side window if it is
		// unset. A later message inside the window gets no label; one outside is labelled and
		// opens a new window at its own time. Example: 10:00 is labelled (window to 10:04), 10:03
		// is not, 10:05 is labelled (window to 10:09). Any asc other than 0 returns false.
		boolean isshowtime = true;
		if (asc == 0) {
			if (lastBeginChatTime == 0) {
				if (agoEndChatTime == 0) {
					agoEndChatTime = chatTime;
					agoBeginChatTime = agoEndChatTime - jgChatTime;
				}
				lastBeginChatTime = chatTime;
				lastEndChatTime = lastBeginChatTime + jgChatTime;
			} else {
				if (lastBeginChatTime <= chatTime && lastEndChatTime >= chatTime) {
					isshowtime = false;
				} else {
					lastBeginChatTime = chatTime;
					lastEndChatTime = lastBeginChatTime + jgChatTime;
				}
			}
		} else {
			isshowtime = false;
		}
		return isshowtime;
	}

	/**
	 * Resends by content type with the same uuid, so the existing bubble is updated. Voice gets a
	 * fresh key so the duplicate check in sendAudioMessage lets it through.
	 */
	private void reSendMessage(final String uuid, final MessageDbBean msg, final View currentView) {
		switch (msg.getContenttype()) {
		case 1:
			sendTextMessage(true, uuid, msg.getContent(), currentView);
			break;

		case 2:
			sendImageMessage(true, uuid, msg.getLocal(), currentView);
			break;
		case 3:
			sendAudioMessage(true, uuid, UUID.randomUUID().toString(), msg.getLocal(),
					msg.getAudiolength(), currentView);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends every picked photo from a background thread, one second apart, each through the
	 * per-image overload.
	 */
	private void sengMessage() {

		new Thread() {
			public void run() {
				android.os.Message msg = myHandler.obtainMessage();
				try {
					for (int i = 0; i < Bimp.drr.size(); i++) {
						try {
							String Str = Bimp.drr.get(i);
							File baseFile = new File(Str);

							Uri uri = null;
							uri = Uri.fromFile(baseFile);

							ContentResolver cr = getContentResolver();
							sengMessage(uri, cr);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
			}
		}.start();
	}

	/**
	 * Resolves the file path and compresses it with NativeUtil into a UUID-named file in
	 * "ChatImgs/" plus the MD5 of groupid. It then hands the new path to myHandler, which starts
	 * the upload on the main thread.
	 */
	private void sengMessage(final Uri uri, final ContentResolver cr) {

		new Thread() {
			public void run() {
				android.os.Message msg = myHandler.obtainMessage();
				try {
					String filePath = getRealFilePath(ChatActivity.this, uri);
					String headphotoDirPath = SaaSApplication.getInstance()
							.getMyFilesDir("ChatImgs/" + MD5Util.MD5(groupid)).getPath();
					String name = UUID.randomUUID().toString();
					String newfilePath = headphotoDirPath + "/" + name;
					NativeUtil.compressBitmap(filePath, newfilePath);
					android.os.Bundle bundleData = new android.os.Bundle();
					bundleData.putString("newfilePath", newfilePath);
					msg.setData(bundleData);
					msg.what = 1;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
			}
		}.start();
	}

	/**
	 * Maps a Uri to a file path. No scheme or a file scheme gives the path, and a content Uri
	 * gives the media DATA column of its first row. A null Uri, any other scheme or an empty query
	 * gives null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Picked photos go through sengMessage. A camera photo is compressed into "SmallImg/" plus
	 * groupid, the original deleted and the copy sent. The 205/206 check stands outside the
	 * RESULT_OK test and clears the log when GroupEditActivity reports 206.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_ZOOM) {
				ThreadHandlerHelper.ThreadHandler(this, 1,
						new ThreadHandlerHelper.ThreadHandlerListener() {
							@Override
							public void handlerMessageCallback(android.os.Message androidmsg) {
								if (androidmsg.what == 1) {
									sengMessage();
								}
							}
						});
			} else if (requestCode == PHOTO_GRAPH) {
				chat_add_panel_Layout.setVisibility(View.GONE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 100);
				try {
					File imageFileinfo = new File(tempFile.getAbsolutePath());
					String headphotoDirPath = SaaSApplication.getInstance()
							.getMyFilesDir("SmallImg/" + groupid).getPath();
					String name = UUID.randomUUID().toString();
					String newfilePath = headphotoDirPath + "/" + name;
					NativeUtil.compressBitmap(tempFile.getAbsolutePath(), newfilePath);
					imageFileinfo.delete();
					sendImageMessage(false, UUID.randomUUID().toString(), newfilePath, null);
				} catch (Exception e) {

				}
			}
		}
		// 群组关闭
		if (requestCode == 205 && resultCode == 206) {
			main_chatlog_Layout.removeAllViews();
		}
	}

	/**
	 * Bound to the thread that created the activity, so each compressed photo's upload starts
	 * there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				String newfilePath = b.getString("newfilePath");
				sendImageMessage(false, UUID.randomUUID().toString(), newfilePath, null);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Set by every image send and cleared by a resend or by setMsgImg's one-shot scroll.
	 */
	private Boolean sendImage = false;

	/**
	 * Sends an image, showing the bubble first unless this is a resend. The file goes to the
	 * "imgs" bucket, and a name without ".jpg" or ".png" gets ".png" appended: "3f2a" uploads as
	 * "3f2a.png", while "a.JPG" is unchanged. The returned URL is posted as type 2, and only a
	 * true result stores the row and updates the conversation.
	 */
	private void sendImageMessage(final boolean isReSendMessage, final String uuid,
			final String filePath, final View currentView) {
		sendImage = true;
		try {

			final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
			final DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
			String bucketName = "imgs";
			final SendMessageRequestDto sendMessageRequestDto = new SendMessageRequestDto();
			final MessageDbBean messageDbBean = new MessageDbBean();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			messageDbBean.setSendid(String.valueOf(userDto.getUserid()));
			messageDbBean.setSendtime(format.format(new Date()));
			messageDbBean.setRid(objectid);
			messageDbBean.setType(grouptype);
			messageDbBean.setContenttype(2);
			messageDbBean.setLocal(filePath);
			messageDbBean.setGroupid(groupid);
			messageDbBean.setContent(url);
			if (!isReSendMessage) {
				mark = 1;
				boolean isshowchattime = false;
				if (!TextUtils.isEmpty(messageDbBean.getSendtime())) {
					long chatTime = TimeUtil.getDateTime(messageDbBean.getSendtime()).getTime();
					isshowchattime = isShowChatTime(chatTime, 0);
				}
				setChatMsg(uuid, messageDbBean, currentView, mark, isshowchattime);
			} else {
				sendImage = false;
			}
			File imageFileinfo = new File(filePath);
			HttpResponseHandler<FileUploadResponseDto> handler = new HttpResponseHandler<FileUploadResponseDto>() {

				@Override
				public void onSuccess(FileUploadResponseDto result) {
					super.onSuccess(result);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 100);
					url = result.getUrl();
					messageDbBean.setContent(url);
					if (grouptype == 1) {
						group = getPersonalGroup(objectid, group.getName(), group.getImage(), true);
						PersonalMessage personalMessage = new PersonalMessage();
						sendMessageRequestDto.setType(1);
						personalMessage.setType(2);
						personalMessage.setRid(objectid);
						personalMessage.setSid(userDto.getUserid());
						personalMessage.setMessage(url);
						String content = gson.toJson(personalMessage);
						sendMessageRequestDto.setContent(content);
					} else {
						group = getGroupGroup(objectid, "", null, true);
						sendMessageRequestDto.setType(2);
						GroupMessageDto groupMessageDto = new GroupMessageDto();
						groupMessageDto.setType(2);
						groupMessageDto.setSid(userDto.getUserid());
						groupMessageDto.setGid(objectid);
						groupMessageDto.setMessage(url);
						String content = gson.toJson(groupMessageDto);
						sendMessageRequestDto.setContent(content);
						if (groupImage!=null && !group.getImage().toLowerCase().startsWith("http://")) {
							group.setImage(groupImage);
						}
					}
					SaaSClient.Sendmessage(ChatActivity.this, sendMessageRequestDto,
							new HttpResponseHandler<SendMessageResponseDto>() {
								@Override
								public void onSuccess(SendMessageResponseDto result) {
									if (result.getResult().equals(true)) {
										try {
											mark = 1;
											messagebean.create(ChatActivity.this, messageDbBean);
											group.setUnreadnumber(0);
											group.setNewmid(messageDbBean.getId());
											group.setNewmcontent(messageDbBean.getContent());
											group.setNewmcontenttype(messageDbBean.getContenttype());
											group.setModifiedtime(messageDbBean.getSendtime());
											groupbean.update(ChatActivity.this, group);
											groupChange(group.getGroupid());
											if (isReSendMessage) {
												changeMsgViewSendErrorResult(uuid, true,
														messageDbBean);
											}
										} catch (Exception e) {
											e.printStackTrace();
											changeMsgViewSendErrorResult(uuid, false, messageDbBean);
										}
									} else {
										changeMsgViewSendErrorResult(uuid, false, messageDbBean);
									}
								}
							});
				}

				@Override
				public void onFailure(int code, String error) {
					super.onFailure(code, error);
					mark = 0;
					L.w("BaseActivity", "发送图片消息==>onFailure==>:code" + code + ";error:" + error);
					if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
						T.showLong(getApplicationContext(),
								SharedPreferencesConstant.NoNetworkMessage);
					} else {
						T.showLong(ChatActivity.this, "系统繁忙，请稍后再试...");
					}
					changeMsgViewSendErrorResult(uuid, false, messageDbBean);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							main_chatlog_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 100);
				}
			};
			String name = imageFileinfo.getName();
			if (!TextUtils.isEmpty(name) && !name.toLowerCase().endsWith(".jpg")
					&& !name.toLowerCase().endsWith(".png")) {
				name += ".png";
			}
			SaaSClient.uploadfile(this, bucketName, name, "image/jpg", imageFileinfo, handler);
		} catch (Exception e) {
			T.showLong(this, "发送图片消息出错：" + e.getMessage());
			L.w("BaseActivity", "发送图片消息出错==>" + e.toString());
		}
	}

	/**
	 * Sends text; empty content does nothing. The payload is built before the bubble appears, and
	 * the bubble is shown at once unless this is a resend. On success the input is cleared again,
	 * and a true result stores the row and updates and broadcasts the conversation. On failure a
	 * no-network code only passes the network message to T.showLong; other codes also mark the
	 * bubble failed.
	 */
	private void sendTextMessage(final boolean isReSendMessage, final String uuid,
			final String content, final View currentView) {
		if (!TextUtils.isEmpty(content)) {
			final SendMessageRequestDto sendMessageRequestDto = new SendMessageRequestDto();

			final DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
			final DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
			if (grouptype == 1) {
				group = getPersonalGroup(objectid, group.getName(), group.getImage(), true);
				PersonalMessage personalMessage = new PersonalMessage();
				sendMessageRequestDto.setType(1);
				personalMessage.setType(1);
				personalMessage.setRid(objectid);
				personalMessage.setSid(userDto.getUserid());
				personalMessage.setMessage(content);
				String content1 = gson.toJson(personalMessage);
				sendMessageRequestDto.setContent(content1);
			} else {
				group = getGroupGroup(objectid, "", group.getImage(), true);
				sendMessageRequestDto.setType(2);
				GroupMessageDto groupMessageDto = new GroupMessageDto();
				groupMessageDto.setType(1);
				groupMessageDto.setSid(userDto.getUserid());
				groupMessageDto.setGid(objectid);
				groupMessageDto.setMessage(content);
				String content1 = gson.toJson(groupMessageDto);
				sendMessageRequestDto.setContent(content1);
				if (groupImage!=null && !group.getImage().toLowerCase().startsWith("http://")) {
					group.setImage(groupImage);
				}
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final MessageDbBean messageDbBean = new MessageDbBean();
			messageDbBean.setRid(userDto.getUserid());
			messageDbBean.setSendtime(format.format(new Date()));
			messageDbBean.setSendid(String.valueOf(userDto.getUserid()));
			messageDbBean.setType(objectid);
			messageDbBean.setGroupid(groupid);
			messageDbBean.setContenttype(1);
			messageDbBean.setContent(content);
			if (!isReSendMessage) {
				mark = 1;
				boolean isshowchattime = false;
				if (!TextUtils.isEmpty(messageDbBean.getSendtime())) {
					long chatTime = TimeUtil.getDateTime(messageDbBean.getSendtime()).getTime();
					isshowchattime = isShowChatTime(chatTime, 0);
				}
				setChatMsg(uuid, messageDbBean, currentView, mark, isshowchattime);
			}
			SaaSClient.Sendmessage(this, sendMessageRequestDto,
					new HttpResponseHandler<SendMessageResponseDto>() {
						@Override
						public void onSuccess(SendMessageResponseDto result) {
							sendmessagetext.setText("");
							L.e("BaseActivity", "result===============" + result.toString());
							L.e("BaseActivity", "group===============" + group.getImage());
							if (result.getResult()) {
								try {
									messagebean.create(ChatActivity.this, messageDbBean);
									group.setUnreadnumber(0);
									group.setNewmid(messageDbBean.getId());
									group.setNewmcontent(messageDbBean.getContent());
									group.setNewmcontenttype(messageDbBean.getContenttype());
									group.setModifiedtime(messageDbBean.getSendtime());
									groupbean.update(ChatActivity.this, group);
									groupChange(group.getGroupid());
									if (isReSendMessage) {
										changeMsgViewSendErrorResult(uuid, true, messageDbBean);
									}
								} catch (Exception e) {
									Gson gson = new Gson();
									L.e("BaseActivity", "Error:" + e + "；DATA：" + gson.toJson(messageDbBean));
									changeMsgViewSendErrorResult(uuid, false, messageDbBean);
								}
							} else {
								changeMsgViewSendErrorResult(uuid, false, messageDbBean);
							}
						}

						@Override
						public void onFailure(int code, String error) {
							L.e("BaseActivity", "发送文本消息==>onFailure==>:code" + code + ";error:" + error);
							if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
								T.showLong(getApplicationContext(),
										SharedPreferencesConstant.NoNetworkMessage);
							} else {
								T.showLong(getApplicationContext(),
										"系统繁忙，请稍后再试...");
								changeMsgViewSendErrorResult(uuid, false, messageDbBean);
							}
						}
					});
		}
	}

	/**
	 * Finds or creates the local group conversation keyed "group_" + signed-in user id + "_" +
	 * objectid, e.g. "group_7_12", with type 2 and an empty summary. With iscreated false, a
	 * missing row gives null.
	 */
	private GroupDbBean getGroupGroup(int objectid, String name, String image, boolean iscreated) {
		DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
		List<GroupDbBean> groups = groupbean.queryForEq(ChatActivity.this, GroupDbBean.class,
				"groupid",
				"group_" + String.valueOf(userDto.getUserid()) + "_" + String.valueOf(objectid));
		GroupDbBean group;
		if (groups == null || groups.size() <= 0) {
			if (!iscreated) {
				return null;
			}
			group = new GroupDbBean();
			group.setGroupid("group_" + String.valueOf(userDto.getUserid()) + "_"
					+ String.valueOf(objectid));
			group.setName(name);
			group.setImage(image);
			group.setType(2);
			group.setObjectid(String.valueOf(objectid));
			group.setUserid(userDto.getUserid());
			group.setUnreadnumber(0);
			group.setNewmid(0);
			group.setNewmcontenttype(1);
			group.setNewmcontent("");
			group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
			groupbean.create(ChatActivity.this, group);
		} else {
			group = groups.get(0);
		}
		return group;
	}

	/**
	 * Same for personal chats, keyed "person_" + user id + "_" + peer id, e.g. "person_7_12", with
	 * type 1.
	 */
	private GroupDbBean getPersonalGroup(int objectid, String name, String image, boolean iscreated) {
		DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
		List<GroupDbBean> groups = groupbean.queryForEq(ChatActivity.this, GroupDbBean.class,
				"groupid",
				"person_" + String.valueOf(userDto.getUserid()) + "_" + String.valueOf(objectid));
		GroupDbBean group;
		if (groups == null || groups.size() <= 0) {
			if (!iscreated) {
				return null;
			}
			group = new GroupDbBean();
			group.setGroupid("person_" + String.valueOf(userDto.getUserid()) + "_"
					+ String.valueOf(objectid));
			group.setName(name);
			group.setImage(image);
			group.setType(1);
			group.setObjectid(String.valueOf(objectid));
			group.setUserid(userDto.getUserid());
			group.setUnreadnumber(0);
			group.setNewmid(0);
			group.setNewmcontenttype(1);
			group.setNewmcontent("");
			group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
			groupbean.create(ChatActivity.this, group);
		} else {
			group = groups.get(0);
		}
		return group;
	}

	/**
	 * Adds one dot per pager page, including the two padding pages, whose dots are hidden. Dot 1,
	 * the first emoji page, starts highlighted. Dots are 8 x 8 px with 10 px side margins.
	 */
	private void Init_Point() {
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(getBaseContext());
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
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
	 * Builds the pager pages: a blank page, one seven-column grid per emoji list, then another
	 * blank page. The blanks let onPageSelected bounce a swipe past either end back to an emoji
	 * page.
	 */
	private void Init_viewPager() {
		pageViews = new ArrayList<View>();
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
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		View nullView2 = new View(getBaseContext());
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	private void Init_Data() {
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));
		// Starts on page 1, the first emoji page, so current is 0.
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// current follows the page minus the leading blank. Example with 3 emoji lists (pages
			// 0 to 4): selecting 4 moves back to 3 and highlights its dot; selecting 0 moves to 1.
			@Override
			public void onPageSelected(int arg0) {
				current = arg0 - 1;
				draw_Point(arg0);
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(arg0 - 1);
						pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
					}
				}
			}

		});
	}

	/**
	 * Highlights the dot at index and clears the rest, skipping dot 0.
	 */
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * Handles a tap in the visible grid. The delete icon removes a whole "[name]" code when the
	 * cursor is at the end and the text ends with "]", so "hi[smile]" becomes "hi". Otherwise it
	 * removes the one character before the cursor. An emoji with a character is then appended as
	 * an image span and reported to the listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(arg2);
		if (emoji.getId() == R.drawable.face_del_icon) {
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
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(emoji);
			SpannableString spannableString = FaceConversionUtil.getInstace().addFace(
					getBaseContext(), emoji.getId(), emoji.getCharacter(), density);
			sendmessagetext.append(spannableString);
		}
	}

	/**
	 * Notifies every group listener registered in the application that this conversation changed.
	 */
	private void groupChange(String groupid) {
		SaaSApplication.getInstance();
		ArrayList<GroupEventHandler> groupList = SaaSApplication.groupEventHandlerUtil.events;
		if (groupList != null && groupList.size() > 0) {
			for (GroupEventHandler handler : groupList) {
				handler.onGroupChange(groupid);
			}
		}
	}

	/**
	 * True while the hold-to-talk button is pressed; RecordeThread reads it after its delay.
	 */
	private Boolean recored = false;

	private float y = 0;

	/**
	 * True once recording has started for the current press; it lets a release after a drag cancel
	 * stop the recorder.
	 */
	private boolean aRecoreder = false;

	/**
	 * Waits 300 ms, then asks recordeHandler to start recording only if the button is still
	 * pressed. An interrupt from the release ends the sleep early, with no message.
	 */
	public class RecordeThread extends Thread {
		public void run() {
			try {
				Thread.sleep(300);
				if (recored) {
					android.os.Message message = new android.os.Message();
					message.what = 1;
					recordeHandler.sendMessage(message);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	Handler recordeHandler = new Handler() {
		// Starts recording. It sets cancelSendAudio so a release will send, stops any voice that
		// is playing, calls T.showAudioRecorderView and creates a new audiokey for this recording.
		// The mic callback passes volume and whole seconds to T. At 60 seconds the callback stops
		// and sends; the release then reuses the same audiokey, so sendAudioMessage skips a second
		// send.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				cancelSendAudio = true;
				// 停止播放
				releaseWakeLock();
				acquireWakeLock();
				if (isPalying) {
					mp.stop();
					anim.stop();
					if (currentPalyView.getTag(R.id.tag_chat_msg_audio_isself).toString()
							.equals("me")) {
						currentPalyView.setBackgroundResource(R.drawable.chatting_voice_left);
					} else {
						currentPalyView.setBackgroundResource(R.drawable.chatting_voice_right3);
					}
					isPalying = false;
				}
				// 开始录音
				T.showAudioRecorderView(ChatActivity.this);
				audiokey = UUID.randomUUID().toString();
				audioRecoreder = new AudioRecorderHelper(ChatActivity.this);
				aRecoreder = true;
				audioRecoreder.startRecording(groupid, new AudioRecorderHelper.OnMicStatusListener() {
					@Override
					public void OnMicStatusChanged(int db) {
						if (cancelSendAudio) {
							timer = audioRecoreder.getTimer();
							T.setAudioRecorderVolume(db, "上滑取消录音，已录"
									+ (int) Math.ceil((timer / 1000)) + "秒");
							if ((timer / 1000) >= 60) {
								String audioFile = audioRecoreder.stopRecording();
								// 回收wakelock
								releaseWakeLock();
								T.hideAudioRecorderView(0);
								if (audioRecoreder.ismediaRecorderSuccess()) {
									sendAudioMessage(false, UUID.randomUUID().toString(), audiokey,
											audioFile, (int) Math.ceil((timer / 1000)), null);
								}
							}
						}
					}
				});
				break;
			}
			super.handleMessage(msg);
		}
	};

}
