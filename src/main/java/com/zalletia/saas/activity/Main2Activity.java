/*
 * Main screen shown after login. It hosts five tab fragments in one container and switches between
 * them by showing and hiding them, with a side drawer for account actions. Creation registers a
 * system broadcast receiver, fetches the subscription list, reports install and use data, grades
 * the stored password and starts a 30-second push heartbeat. A posted message then triggers
 * incremental syncs; once the contact sync ends, the push key is registered and offline messages
 * are fetched page by page. Those messages are saved through the shared groups, users and apps
 * caches, and the touched groups are flushed on the last page. The screen also handles version
 * prompts, APK download with a signature check, invite sharing, account switching and sign-out.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.app.SaaSBroadcastReceiver;
import com.zalletia.saas.bean.AppMessage;
import com.zalletia.saas.bean.AppMessageHandle;
import com.zalletia.saas.bean.GroupMessage;
import com.zalletia.saas.bean.MailchatAppMessageData;
import com.zalletia.saas.bean.PersonalMessage;
import com.zalletia.saas.bean.PushMessage;
import com.zalletia.saas.bean.SystemMessage;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.fragment.CallFragment;
import com.zalletia.saas.fragment.LinkmanFragment;
import com.zalletia.saas.fragment.MessageFragment;
import com.zalletia.saas.fragment.WorkFragment;
import com.zalletia.saas.fragment.YunshichangFragment;
import com.zalletia.saas.handler.ChatEventHandler;
import com.zalletia.saas.handler.PushMessageEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CheckVersionResponseDto;
import com.zalletia.saas.remote.dtos.InstallRequestDto;
import com.zalletia.saas.remote.dtos.InstallResponseDto;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.remote.dtos.OffLineMessageRequestDto;
import com.zalletia.saas.remote.dtos.OffLineMessageResponseDto;
import com.zalletia.saas.remote.dtos.SubscriptionsDto;
import com.zalletia.saas.remote.dtos.SubscriptionsResponseDto;
import com.zalletia.saas.remote.dtos.UseRequestDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.remote.dtos.UserRegisterpushResponseDto;
import com.zalletia.saas.remote.dtos.UserRegisterpushResquestDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResponseDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResquestDto;
import com.zalletia.saas.remote.dtos.UserStatusResponseDto;
import com.zalletia.saas.saasutil.AppMessageUtil;
import com.zalletia.saas.saasutil.LoadAppIncrement;
import com.zalletia.saas.saasutil.LoadGroupUtil;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.saasutil.NotificationUtil;
import com.zalletia.saas.saasutil.PushUtil;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.AutoInstall;
import com.zalletia.saas.util.EnvironmentUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the five bottom tab buttons. It also receives drawer callbacks
 * and share-platform results; the share-result methods are left empty.
 */
public class Main2Activity extends BaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks,OnClickListener, PlatformActionListener {

	private static final String TAG = "Main2Activity";

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Side drawer holding the user header and menu list; it is toggled by the title-left icon and
	 * by handler message 100.
	 */
	private DrawerLayout drawerLayout;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate. Anonymous
	 * listeners and download callbacks use it as their Context.
	 */
	public static Main2Activity instance;
	private ImageView left_img;
	private ImageView user_img;
	private TextView user_name;
	private TextView user_job;
	private TextView main_title;
	/**
	 * Title bar; onClick hides it for the work tab (index 3) and shows it for every other tab.
	 */
	private RelativeLayout top;// 头部

	/**
	 * Right title button used by tabs 0 and 1; initRightAction gives tab 4 the separate edit
	 * button instead.
	 */
	private ImageView main_title_right;
	private ImageView main_title_right_edit;

	/**
	 * Indexed by tab: 0 message, 1 call, 2 yunshichang, 3 work, 4 linkman. onClick,
	 * changefragement, rightActions and rightBackgrounds all rely on this order.
	 */
	public List<Fragment> fragments = new ArrayList<>();
	public String[] tabTitles = { "消息", "电话", "云市场", "工作", "联系人" };
	/**
	 * Tab taken from the "defaultTab" intent extra; it picks the initial right-side action and, in
	 * onResume, the tab to open when "fromurl" is set.
	 */
	public int defaultTab = 0;
	/**
	 * Index of the visible fragment. It starts from the "currentTab" preference (default 3) and is
	 * updated by showTab and changefragement.
	 */
	private int currentTab;

	private RelativeLayout rl_message;// 消息
	private RelativeLayout rl_call;// 语音电话
	private RelativeLayout rl_work;// 工作
	private RelativeLayout rl_yunshichang;// 云市场
	private RelativeLayout rl_linkman;// 联系人

	private ImageView iv_message;
	private ImageView iv_call;
	private ImageView iv_work;
	private ImageView iv_yunshichang;
	private ImageView iv_linkman;
	private TextView tv_message;
	private TextView tv_call;
	private TextView tv_work;
	private TextView tv_yunshichang;
	private TextView tv_linkman;
	private ListView menu_view;

	private BaseAdapter menuAdapter;
	/**
	 * Request code for the settings screen, matched again in onActivityResult.
	 */
	private static final int shezhi = 1;
	/**
	 * Right-button background per tab index; a 0 entry belongs to tabs 2 and 3, which have no
	 * right action, so it is never applied.
	 */
	private int[] rightBackgrounds = { R.drawable.button_add,
			R.drawable.button_add, 0, 0, R.drawable.right_add };
	/**
	 * Click actions per tab index. onCreate sets only entries 0, 1 and 4, and a null entry makes
	 * initRightAction hide both right buttons.
	 */
	private View.OnClickListener[] rightActions = new OnClickListener[5];
	private SaaSBroadcastReceiver saaSBroadcastReceiver;
	/**
	 * Read from the intent in onResume; when true, the screen opens the tab named in the intent
	 * once, and the extras are then removed.
	 */
	private boolean fromurl = false;// 是否打开应用新消息
	private Context mContext = null;
	/**
	 * Value of the "login" preference as it was before onCreate overwrote it with "false".
	 */
	String isLogin = "";
	private LinearLayout ll_shezhi;
	private RelativeLayout main_userinfo;
	SharedPreferencesUtils prefs;
	/**
	 * Tab indices, stored as string keys, whose fragments have already been put into a
	 * transaction. Commits are asynchronous, so isAdded() can still be false right after an add;
	 * this map stops the same fragment from being added twice.
	 */
	private HashMap<String, Integer> AddFragmentIndexList = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept false while this screen is alive; onDestroy sets it back to true.
		SaaSApplication.tiao=false;
		instance = this;
		mContext = this;
		// The receiver listens for reboot, shutdown, screen on/off, unlock and connectivity
		// changes. onDestroy unregisters it. A registration failure is only printed.
		try {
			saaSBroadcastReceiver = new SaaSBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_REBOOT);
			filter.addAction(Intent.ACTION_SHUTDOWN);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(saaSBroadcastReceiver, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With no stored user the screen clears its saved state and finishes without inflating a
		// layout, so none of the view fields are set on that path.
		if (getCurrent() == null) {
			logout();
		} else {
			setContentView(R.layout.activity_main2);
			// Reads the flag first and then stores "false", so only this creation sees the earlier
			// value.
			isLogin=getSharedPreferences().getValue("login", "true");
			getSharedPreferences().setValue("login","false");
			// Clears the group reminder list and marks the message side as not ready; myRunnable
			// waits for breadyReceive to turn true before it fetches offline messages.
			SaaSApplication.setGroupOfflineMessageRemindlist(new HashMap<>());
			SaaSApplication.breadyReceive = false;
			// The drawer fragment must be in the layout; initView later looks up the menu list and
			// the user header inside its view.
			mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.navigation_drawer);
			// Set up the drawer.
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
					(DrawerLayout) findViewById(R.id.drawer_layout));
			defaultTab = getIntent().getIntExtra("defaultTab", defaultTab);
			// Adding in this order makes each fragment's list index equal to its tab index.
			fragments.add(new MessageFragment());
			fragments.add(new CallFragment());
			fragments.add(new YunshichangFragment());
			fragments.add(new WorkFragment());
			fragments.add(new LinkmanFragment());

			// Tab 1's right button opens UCActivity.
			rightActions[1] = new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(instance, UCActivity.class));
				}
			};

			// Tab 4's right action opens the add/delete popup.
			rightActions[4] = new OnClickListener() {
				@Override
				public void onClick(View v) {
					DelectandAddUser();
				}
			};
			// Tab 0's right button opens CreateGroupsActivity.
			rightActions[0] = new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent( Main2Activity.instance, CreateGroupsActivity.class));
				}
			};

			// Stores the user's first subscription under "subscriptions"; a missing or empty list
			// stores null. A failed request leaves the earlier stored value in place.
			final SubscriptionsDto subscriptionsDto = new SubscriptionsDto();
			subscriptionsDto.setUserid(getCurrent().getUserid());
			SaaSClient.getsubscriptionslist(this, subscriptionsDto,
				new HttpResponseHandler<SubscriptionsResponseDto>() {
					@Override
					public void onSuccess(SubscriptionsResponseDto result) {
						if (result.getSubscriptions()!=null) {
							if(result.getSubscriptions().size()>0){
								getSharedPreferences().setObject("subscriptions",result.getSubscriptions().get(0));
							}else{
								getSharedPreferences().setObject("subscriptions",null);
							}								
						}else{
							getSharedPreferences().setObject("subscriptions",null);
						}
					}
	
					@Override
					public void onFailure(int code, String error) {
						super.onFailure(code, error);
					}
				});
			// A tab saved before a finish, such as by the password dialog's button, is used here
			// once. The preference is reset to 3 at the end of onCreate, so later creations open
			// the work tab.
			currentTab = getSharedPreferences().getValue("currentTab", 3);
			// Order matters: initView needs currentTab and the fragment list, initMenuData needs
			// menu_view from initView, and initRightAction needs the title buttons.
			initView();
			initMenuData();
			initRightAction(defaultTab);
			// When gengxin is false, the version check is skipped for this creation and the flag
			// is set, so the next creation runs the check.
			if (SaaSApplication.gengxin) {
				synCheckVersion();
			} else {
				SaaSApplication.gengxin = true;
			}
			// Work is posted as message 1. If another tab is visible, the message fragment is
			// added hidden, or resumed if it is already present, so it exists before offline
			// messages arrive. After that the incremental syncs are started.
			ThreadHandlerHelper.ThreadHandler(this,1,new ThreadHandlerHelper.ThreadHandlerListener() {
				@Override
				public void handlerMessageCallback(Message androidmsg) {
					if (androidmsg.what ==1) {
						if(currentTab!=0)
						{
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							int index=0;
							if(AddFragmentIndexList==null)
								AddFragmentIndexList = new HashMap<>();
							if (!fragments.get(index).isAdded()
									&&!AddFragmentIndexList.containsKey(String
											.valueOf(index))) {
								if (!AddFragmentIndexList
										.containsKey(String.valueOf(index))) {
									AddFragmentIndexList.put(
											String.valueOf(index), index);
								}
								ft.add(R.id.tab_content, fragments.get(index));
							} else {
								fragments.get(index).onResume();
							}
							ft.hide(fragments.get(index));
							ft.commitAllowingStateLoss();
						}
						// Of these six syncs, only GetEnterpriseUsers leads on to push
						// registration and the offline-message fetch; the others discard every
						// outcome.
						GetAppTagIncrement();
						GetAppIncrement();
						GetUserAppIncrement();
						GetEnterpriseUsers();
						LastMessageGroupsSyn();
						UpdateGroupAndLatestGroup();
						
					}
				}
			});
			// Install report: client type 1, the device UUID from getUUid, the device model and
			// the default display size. The response is only logged.
			InstallRequestDto installRequestDto = new InstallRequestDto();
			installRequestDto.setClienttype(1);
			installRequestDto.setUuid(getUUid());
			installRequestDto.setOs(android.os.Build.MODEL);
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			installRequestDto.setHeight(wm.getDefaultDisplay().getHeight());
			installRequestDto.setWidth(wm.getDefaultDisplay().getWidth());
			SaaSClient.install(this, installRequestDto, new HttpResponseHandler<InstallResponseDto>() {
				@Override
				public void onSuccess(InstallResponseDto result) {
					super.onSuccess(result);
					Log.i("test", "install: " + result );
				}
				@Override
				public void onFailure(int code, String error) {
					super.onFailure(code, error);
				}
			});
			// Usage report with the same device fields plus the user id; app id 0 and an empty app
			// code go with it.
			UseRequestDto useRequestDto = new UseRequestDto();
			useRequestDto.setUserid(getCurrent().getUserid());
			useRequestDto.setAppid(0);
			useRequestDto.setAppcode("");
			useRequestDto.setClienttype(1);
			useRequestDto.setUuid(getUUid());
			useRequestDto.setOs(android.os.Build.MODEL);
			useRequestDto.setHeight(wm.getDefaultDisplay().getHeight());
			useRequestDto.setWidth(wm.getDefaultDisplay().getWidth());
			SaaSClient.Use(this, useRequestDto, new HttpResponseHandler<InstallResponseDto>() {
				@Override
				public void onSuccess(InstallResponseDto result) {
					super.onSuccess(result);
					Log.i("test", "Use: " + result );
				}
				@Override
				public void onFailure(int code, String error) {
					super.onFailure(code, error);
				}
			});
			// Starts the heartbeat chain: mySavePushRunnable saves the push state every heartbeat
			// seconds until onDestroy clears openheartbeat.
			openheartbeat = true;
			refreshPushKeyhandler.postDelayed(mySavePushRunnable,heartbeat * 1000);
			prefs=new SharedPreferencesUtils(Main2Activity.this);
			// flag starts true and becomes false if any password rule fails; the result is
			// published as SaaSApplication.mima.
			boolean flag = true;
			String pwd=this.getSharedPreferences().getValue("password", "");
			if(PublicUtils.checkPassword(pwd)<1){
				flag = false;
			}
			// Matches any single character in U+4E00 to U+9FA5, the main CJK ideograph block; it
			// is used for the username checks below.
			Pattern pat=Pattern.compile("[\u4e00-\u9fa5]");
			if(PublicUtils.checkPassword(pwd)<1){
				flag = false;
			}
			if(!PublicUtils.checkpassword2(pat, this.getCurrent().getUsername(), pwd)){
				flag = false;
			}
			if(!PublicUtils.checkpassword3(pwd)){
				flag = false;
			}
			if(!PublicUtils.checkpassword4(pwd)){
				flag = false;
			}
			if(!PublicUtils.checkpassword5(pwd)){
				flag = false;
			}
			// Only for usernames without such characters: the reversed username must not appear in
			// the password, ignoring case. Example: username "abc" reverses to "cba", and password
			// "xCBA1" contains it, so flag becomes false.
			Matcher matcher=pat.matcher(this.getCurrent().getUsername());
			boolean find=false;
			if(matcher.find()){
				find=true;
			}
			if(!find){
				char[] charArray=this.getCurrent().getUsername().toCharArray();
				String newname="";
				for (int i = charArray.length-1; i>=0; i--) {
					newname=newname+charArray[i];
				}
				if(pwd.toUpperCase().contains(newname.toUpperCase())){
					flag = false;
				}
			}
			SaaSApplication.mima=flag;
			// A weak, non-empty password gets a dialog that cannot be cancelled. Its button saves
			// the current tab, opens AlertPasswordActivity with revise=true and finishes this
			// screen.
			if(!flag&&!TextUtils.isEmpty(pwd)){
				final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.passwordalert);
				alertDialog.setCancelable(false);
				Button button=(Button) window.findViewById(R.id.sure);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getSharedPreferences().setValue("currentTab", currentTab);
						alertDialog.cancel();
						Intent intent=new Intent(Main2Activity.this,AlertPasswordActivity.class);
						intent.putExtra("revise", true);
						startActivity(intent);
						finish();
					}
				});
			}
			// Shows the fragment that initView added, sets the title, tab icons and right button,
			// and then the stored tab preference goes back to 3.
			changefragement(currentTab, false);
			getSharedPreferences().setValue("currentTab", 3);
		}
	}
	/**
	 * Builds a device id as a UUID. The high 64 bits are the hash of the ANDROID_ID string. The
	 * low 64 bits are the device-id hash shifted left 32, OR'd with the SIM-serial hash.
	 * Concatenating with "" turns a null value into the text "null". When the telephony service is
	 * absent, both telephony strings are "", whose hash is 0.
	 */
	private String getUUid()
	{
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		if (tm != null) {
			final String tmDevice, tmSerial, androidId;
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""	+ android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);

			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceId = deviceUuid.toString();
		}
		else
		{
			final String tmDevice = "", tmSerial = "", androidId;
			androidId = ""	+ android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);

			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceId = deviceUuid.toString();
		}
		return deviceId;
	}


	/**
	 * Checks a downloaded APK before install. It returns true only if the archive parses, has this
	 * app's package name, both signature arrays are non-empty and the two sets of signatures are
	 * equal. Any exception gives false.
	 */
	private boolean matchesInstalledSignature(String filePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archive.signatures;
			Signature[] installedSigs = installed.signatures;
			if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
				return false;
			}
			return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Runs on every onResume. A non-zero status shows a toast and signs out; request failures are
	 * ignored.
	 */
	private void CheckUserStatus() {
		SaaSClient.GetUserStatus(this, getCurrent().getUserid(),
				new HttpResponseHandler<UserStatusResponseDto>() {
					@Override
					public void onSuccess(UserStatusResponseDto result) {
						if (result != null && result.getStatus() != 0) {
							T.showLong(Main2Activity.this,
									"用户已被删除，如有疑问请联系企业管理员");
							Main2Activity.this.singout();
						}
					}

					@Override
					public void onFailure(int code, String error) {
					}
				});
	}

	/**
	 * Popup anchored to the top right of the window. Role 4 users and link admins get the layout
	 * with a select row, which switches the contacts fragment into multi-select delete mode.
	 * Others get the simpler layout. Both layouts must contain ll_add, which is looked up either
	 * way.
	 */
	private void DelectandAddUser() {
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		dialog.setCanceledOnTouchOutside(true);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		win.setAttributes(params);
		// The select row exists only in add_delect, so it is looked up only on this branch.
		if (getCurrent().getRole() != 4&&!getCurrent().islinkadmin()) {
			dialog.setContentView(R.layout.add_delect2);
		} else {
			dialog.setContentView(R.layout.add_delect);
			LinearLayout ll_select = (LinearLayout) dialog.findViewById(R.id.ll_select);
			ll_select.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					dialog.cancel();
					LinkmanFragment linkmanFragment = null;
					// Takes the last LinkmanFragment in the list; with the fixed list this is tab
					// 4.
					for (Fragment f : fragments) {
						if (f instanceof LinkmanFragment) {
							linkmanFragment = (LinkmanFragment) f;
						}
					}
					if (linkmanFragment != null) {
						linkmanFragment.lldeleteusers.setVisibility(View.VISIBLE);
						linkmanFragment.ShowCheckBox(true);
					}
				}
			});
		}
		LinearLayout ll_add = (LinearLayout) dialog.findViewById(R.id.ll_add);
		ll_add.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				dialog.cancel();
				// This second dialog shadows the outer one. The outer dialog is already cancelled,
				// and the share listeners below close only this one.
				final Dialog dialog = new Dialog(Main2Activity.this, R.style.custom_dialog);
				dialog.setCanceledOnTouchOutside(true);
				Window win = dialog.getWindow();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				win.setAttributes(params);
				dialog.setContentView(R.layout.share);
				LinearLayout add_mail = (LinearLayout) dialog.findViewById(R.id.add_mail);
				LinearLayout add_message = (LinearLayout) dialog.findViewById(R.id.add_message);
				LinearLayout add_qq = (LinearLayout) dialog.findViewById(R.id.add_qq);
				LinearLayout add_weixin = (LinearLayout) dialog.findViewById(R.id.add_weixin);
				dialog.show();
				// Each of the four options shares the same invite text with the current user's
				// name and id through one ShareSDK platform. Results come back to this activity's
				// empty onComplete, onError and onCancel.
				add_weixin.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						WechatHelper.ShareParams sp = new Wechat.ShareParams();
						sp.setTitle("邀请加入企业");
						sp.setText(getCurrent().getName()+"邀请你使用移动云市场，点此链接自助申请加入企业：https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						sp.setUrl("https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						sp.setShareType(Platform.SHARE_WEBPAGE);
						Platform plat = ShareSDK.getPlatform(Wechat.NAME);
						plat.setPlatformActionListener(Main2Activity.this); // 设置分享事件回调
						plat.share(sp);
						dialog.cancel();
					}
				});
				add_qq.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						QQ.ShareParams sp = new QQ.ShareParams();
						sp.setTitle("邀请加入企业");
						sp.setText(getCurrent().getName()+"邀请你使用移动云市场，点此链接自助申请加入企业：https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						sp.setTitleUrl("https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						Platform qq = ShareSDK.getPlatform (QQ.NAME);
						qq.setPlatformActionListener(Main2Activity.this); // 设置分享事件回调
						qq.share(sp);
						dialog.cancel();
					}
				});
				add_message.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
						sp.setTitle("邀请加入企业");
						sp.setText(getCurrent().getName()+"邀请你使用移动云市场，点此链接自助申请加入企业：https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						sp.setTitleUrl("https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						Platform shortMessage = ShareSDK.getPlatform (ShortMessage.NAME);
						shortMessage.setPlatformActionListener(Main2Activity.this); // 设置分享事件回调
						shortMessage.share(sp);
						dialog.cancel();
					}
				});
				add_mail.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						Email.ShareParams sp = new Email.ShareParams();
						sp.setTitle("邀请加入企业");
						sp.setText(getCurrent().getName()+"邀请你使用企业云市场，点此链接自助申请加入企业：https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						sp.setTitleUrl("https://portal.example/Account/MemberApplies?userid="+getCurrent().getUserid());
						Platform email = ShareSDK.getPlatform (Email.NAME);
						email.setPlatformActionListener(Main2Activity.this); // 设置分享事件回调
						email.share(sp);
						dialog.cancel();
					}
				});
			}
		});
		dialog.show();
	}
	
	/**
	 * Starts the app-tag increment sync; all three callbacks are empty, so the result is not acted
	 * on.
	 */
	private void GetAppTagIncrement()
	{
		LoadAppIncrement.GetAppTagIncrement(mContext, false, new LoadIncrementCallBack() {
			@Override
			public void onTreatedSuccess() {
			}
			@Override
			public void onTreatedFailure(Exception ex) {
			}
			@Override
			public void onSynFailure(int code, String error) {
			}
		});
	}
	
	/**
	 * Starts the app increment sync with the same ignore-all callback.
	 */
	private void GetAppIncrement()
	{
		LoadAppIncrement.GetAppIncrement(mContext, false, new LoadIncrementCallBack() {
			@Override
			public void onTreatedSuccess() {
		
			}
			@Override
			public void onTreatedFailure(Exception ex) {
			}
			@Override
			public void onSynFailure(int code, String error) {
			}
		});
	}
	
	/**
	 * Starts the per-user app increment sync; none of its outcomes are handled.
	 */
	private void GetUserAppIncrement()
	{
		LoadAppIncrement.GetUserAppIncrement(mContext, false, new LoadIncrementCallBack() {
			@Override
			public void onTreatedSuccess() {
			}
			@Override
			public void onTreatedFailure(Exception ex) {
			}
			@Override
			public void onSynFailure(int code, String error) {
			}
		});
	}
	
	/**
	 * 同步最新消息分组ID数据
	 */
	private void LastMessageGroupsSyn()
	{
		LoadGroupUtil.LastMessageGroupsSyn(mContext);
	}
	
	/**
	 * 更新分组信息和最新消息分组
	 */
	private void UpdateGroupAndLatestGroup()
	{
		LoadGroupUtil.GroupUpdate(mContext, null);
	}
	
	/**
	 * All three outcomes call registerPushKeyAndGetOffLineMessage, so push registration and the
	 * offline fetch go ahead even when the contact sync fails.
	 */
	private void GetEnterpriseUsers() {
		LoadLinkmanIncrement.GetEnterpriseUsersIncrement(mContext, true,new LoadIncrementCallBack() {
			@Override
			public void onTreatedSuccess() {
				registerPushKeyAndGetOffLineMessage();
			}
	
			@Override
			public void onSynFailure(int code, String error) {
				registerPushKeyAndGetOffLineMessage();
			}
			@Override
			public void onTreatedFailure(Exception ex) {
				registerPushKeyAndGetOffLineMessage();
			}
		});

	}
	/**
	 * Created on the main thread, so the heartbeat runs on the UI thread.
	 */
	private Handler refreshPushKeyhandler = new Handler();
	private boolean openheartbeat = true;
	/**
	 * Heartbeat interval in seconds; 30 becomes a delay of 30000 ms.
	 */
	private static int heartbeat = 30;
	/**
	 * Saves the push state and reschedules itself. Setting openheartbeat to false ends the chain
	 * at its next run.
	 */
	private Runnable mySavePushRunnable = new Runnable() {
		public void run() {
			if (openheartbeat) {
				PushUtil.SavePush(Main2Activity.this);
				refreshPushKeyhandler.postDelayed(this,heartbeat * 1000);
			}
		}
	};

	/**
	 * Sends the stored push key, even an empty one, with client type 1. Only on success is
	 * myRunnable scheduled 1 s later to fetch offline messages; on failure nothing is fetched.
	 */
	private void registerPushKeyAndGetOffLineMessage() {
		String pushkey = getSharedPreferences().getValue(
				"Pushkey", "");
		UserRegisterpushResquestDto dto = new UserRegisterpushResquestDto();
		dto.setUserid(getCurrent().getUserid());
		dto.setPushkey(pushkey);
		dto.setClienttype(1);
		SaaSClient.RegisterPush(this, dto,new HttpResponseHandler<UserRegisterpushResponseDto>() {
					@Override
					public void onSuccess(UserRegisterpushResponseDto result) {
						getOffLineMessagehandler.postDelayed(myRunnable, 1000);
					}

					@Override
					public void onFailure(int code, String error) {
					}
				});
	}

	private Handler getOffLineMessagehandler = new Handler();
	/**
	 * Each run checks breadyReceive once: it either fetches or reposts itself 1 s later, and the
	 * loop body always clears bContinue.
	 */
	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			boolean bContinue = true;
			while (bContinue) {
				if (SaaSApplication.breadyReceive) {
					getOffLineMessage();
					bContinue = false;
				} else {
					// The message tab is not ready yet: look again in 1 second rather than
					// spinning on the main thread, until this screen closes.
					if (!isFinishing())
						getOffLineMessagehandler.postDelayed(this, 1000);
					bContinue = false;
				}
			}
		}
	};
	/**
	 * Caches keyed like "person_7_12", "group_7_5", "app_7_<appcode>" or "system_7_0". saveMessage
	 * fills them across every page of one fetch, and the final page writes the groups to the
	 * database and clears all three.
	 */
	private HashMap<String, GroupDbBean> groups = new HashMap<String, GroupDbBean>();
	private HashMap<String, UserDbBean> users = new HashMap<String, UserDbBean>();
	private HashMap<String, AppDbBean> apps = new HashMap<String, AppDbBean>();
	/**
	 * Fetches one page of offline messages for this push key. Repeatsign 1 means more pages follow
	 * and another fetch starts. Example: page one has 3 messages with repeatsign 1, so all 3 are
	 * saved. Page two has 2 messages with repeatsign 0: the first is saved and the second goes to
	 * the push handlers. Then groups are updated, caches cleared and chat handlers notified. An
	 * empty or null list does nothing, and the caches are kept.
	 */
	private void getOffLineMessage() {
		String pushkey=getSharedPreferences().getValue(
				"Pushkey", "");
		OffLineMessageRequestDto dto = new OffLineMessageRequestDto();
		dto.setUserid(getCurrent().getUserid());
		dto.setClienttype(1);
		dto.setPushkey(pushkey);
		SaaSClient.getOffLineMessage(this, dto,
				new HttpResponseHandler<OffLineMessageResponseDto>() {
					@Override
					public void onSuccess(final OffLineMessageResponseDto result) {
						// The page is processed in the what==1 callback of a ThreadHandlerHelper
						// message rather than directly inside the HTTP callback.
						ThreadHandlerHelper.ThreadHandler(Main2Activity.this,1,new ThreadHandlerHelper.ThreadHandlerListener() {
							@Override
							public void handlerMessageCallback(Message androidmsg) {
								if (androidmsg.what ==1) {
									if (result == null || result.getMessages() == null)
									{}
									else
									{
										if(result.getMessages().size()>0)
										{
											// Every message is written to the database here, except
											// the last of the final page, which is delivered only to
											// the push handlers further down.
											for (int i = 0; i < result.getMessages().size(); i++) {
												if (i == result.getMessages().size() - 1 && result.getRepeatsign() != 1) {
												} else {
													saveMessage(result.getMessages().get(i));
												}
											}
											if (result.getRepeatsign() == 1) {
												getOffLineMessage();
											} else {
												// Writes each cached group, with its updated unread
												// count and latest message, and collects its id for
												// the chat handlers.
												Iterator iter = groups.entrySet().iterator();
												DbHelper<GroupDbBean> groupbean = new DbHelper<>();
												List<String> groupids = new ArrayList<String>();
												while (iter.hasNext()) {
													Map.Entry entry = (Map.Entry) iter.next();
													GroupDbBean group = (GroupDbBean) entry.getValue();
													groupids.add(group.getGroupid());
													groupbean.update(Main2Activity.this, group);
												}
												groups.clear();
												users.clear();
												apps.clear();
												// Push handlers come from the application-wide
												// registry; each one receives the final message.
												ArrayList<PushMessageEventHandler> pushList = null;
												SaaSApplication.getInstance();
												pushList = SaaSApplication.pushMessageEventHandlerUtil.getEventHandlers();
												// Only the last message of the final page is passed
												// to each registered push handler. Earlier pages'
												// last messages were written with the rest above.
												for (int i=0;i<result.getMessages().size();i++) {
													if (i == result.getMessages().size() - 1) {
														for (PushMessageEventHandler handler : pushList) {
															handler.onMessage(result.getMessages().get(i));
														}

													} else {
													}
												}
												// Chat handlers are told which groups changed, and
												// only when the registry exists and has handlers.
												SaaSApplication.getInstance();
												if(SaaSApplication.chatEventHandlerUtil!=null)
												{
													SaaSApplication.getInstance();
													if(SaaSApplication.chatEventHandlerUtil.getEventHandlers().size()>0){
														ArrayList<ChatEventHandler> chatList = null;
														SaaSApplication.getInstance();
														chatList = SaaSApplication.chatEventHandlerUtil.getEventHandlers();
														for (ChatEventHandler chandler : chatList) {
															chandler.onInitMessage(groupids.toArray(new String[groupids.size()]));
														}
													}
												}
											}
										}

									}
								}}});

				}
				@Override
				public void onFailure(int code, String error) {
				}
			});
	}

	/**
	 * Returns the first locally stored user with this id, or null when none or the query result is
	 * null.
	 */
	private UserDbBean getUser(int sid) {
		DbHelper<UserDbBean> appbean = new DbHelper<UserDbBean>();
		List<UserDbBean> users = appbean.queryForEq(this, UserDbBean.class,
				"userid", sid);
		if (users != null && users.size() > 0) {
			return users.get(0);
		}
		return null;
	}

	/**
	 * Stores one offline push message of type 1 (personal), 2 (group), 3 (app) or 4 (system). It
	 * also bumps the unread count and latest-message fields on the cached group, which is written
	 * to the database later by the sync. Types 1 to 3 are dropped unless the receiver id equals
	 * the current user. They are also dropped when the sender user or app cannot be resolved. A
	 * conversation missing for the sender, group or app is created. Other types are ignored.
	 */
	private void saveMessage(PushMessage message) {
		Gson gson = new Gson();
		DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
		if (message.getType() == 1) {
			PersonalMessage m = gson.fromJson(message.getContent(),
					PersonalMessage.class);
			if (m.getRid() == getCurrent().getUserid()) {
				UserDbBean suser = null;
				// Users are cached by sender id as a string, so repeated senders within one fetch
				// avoid another database query; a null lookup is not cached.
				String userkey = String.valueOf(m.getSid());
				if (users.containsKey(userkey)) {
					suser = users.get(userkey);
				} else {
					suser = getUser(m.getSid());
					if (suser != null)
						users.put(userkey, suser);
				}
				if (suser != null) {
					GroupDbBean group = null;
					// Personal conversations are keyed by both ids; for example, current user 7
					// receiving from sender 12 gives "person_7_12".
					String groupid = "person_"
							+ String.valueOf(getCurrent().getUserid()) + "_"
							+ String.valueOf(m.getSid());
					if (groups.containsKey(groupid)) {
						group = groups.get(groupid);
					} else {
						// The final true argument is passed to the group helper for a missing
						// conversation; the personal group gets the sender's alias and photo.
						group = LoadGroupUtil.getPersonalGroup(this,
								getCurrent().getUserid(), m.getSid(),
								suser.getUseralias(), suser.getHeadphoto(),
								true);
						if (group != null)
							groups.put(groupid, group);
					}
					if (group != null) {
						// Only content type 3 carries a length. An empty length string stores 0;
						// otherwise the string is parsed as an integer.
						int audiolength = 0;
						String content = m.getMessage();
						// content type 3 is a voice message
						if (m.getType() == 3) {
							if (TextUtils.isEmpty(m.getSpeechlength()))
								audiolength = 0;
							else
								audiolength = Integer.valueOf(m
										.getSpeechlength());
						}
						MessageDbBean mb = new MessageDbBean();
						mb.setRid(m.getRid());
						mb.setContent(content);
						mb.setAudiolength(audiolength);
						mb.setContenttype(m.getType());
						mb.setGroupid(group.getGroupid());
						mb.setType(1);
						mb.setSendid(String.valueOf(suser.getUserid()));
						mb.setSendtime(m.getTime());
						messagebean.create(this, mb);
						// Personal conversations take the sender's current photo as their image;
						// group and app conversations keep theirs.
						group.setImage(suser.getHeadphoto());
						group.setUnreadnumber(group.getUnreadnumber() + 1);
						group.setNewmid(mb.getId());
						group.setNewmcontent(mb.getContent());
						group.setNewmcontenttype(mb.getContenttype());
						group.setModifiedtime(m.getTime());
					}
				}
			}
		} else if (message.getType() == 2) {
			GroupMessage gm = gson.fromJson(message.getContent(),
					GroupMessage.class);
			if (gm.getRid() == getCurrent().getUserid()) {
				UserDbBean suser = null;
				String userkey = String.valueOf(gm.getSid());
				if (users.containsKey(userkey)) {
					suser = users.get(userkey);
				} else {
					suser = getUser(gm.getSid());
					if (suser != null)
						users.put(userkey, suser);
				}
				if (suser != null) {
					GroupDbBean group = null;
					// Group conversations are keyed by the group id; for example, user 7 in group
					// 5 gives "group_7_5". The sender must still resolve to a stored user.
					String groupid = "group_"
							+ String.valueOf(getCurrent().getUserid()) + "_"
							+ String.valueOf(gm.getGid());
					if (groups.containsKey(groupid)) {
						group = groups.get(groupid);
					} else {
						group = LoadGroupUtil.getGroupGroup(this,
								getCurrent().getUserid(), gm.getGid(), "", "", true);
						if (group != null)
							groups.put(groupid, group);
					}
					if (group != null) {
						int audiolength = 0;
						String content = gm.getMessage();
						if (gm.getType() == 3) {
							if (TextUtils.isEmpty(gm.getSpeechlength()))
								audiolength = 0;
							else
								audiolength = Integer.valueOf(gm
										.getSpeechlength());
						}
						MessageDbBean mb = new MessageDbBean();
						mb.setRid(gm.getRid());
						mb.setContent(content);
						mb.setAudiolength(audiolength);
						mb.setContenttype(gm.getType());
						mb.setGroupid(group.getGroupid());
						mb.setType(2);
						mb.setSendid(String.valueOf(suser.getUserid()));
						mb.setSendtime(gm.getTime());
						messagebean.create(this, mb);
						group.setUnreadnumber(group.getUnreadnumber() + 1);
						group.setNewmid(mb.getId());
						group.setNewmcontent(mb.getContent());
						group.setNewmcontenttype(mb.getContenttype());
						group.setModifiedtime(gm.getTime());
					}
				}
			}
		} else if (message.getType() == 3) {
			AppMessage m = gson.fromJson(message.getContent(), AppMessage.class);
			if (m.getRid() == getCurrent().getUserid()) {
				AppDbBean app = null;
				// Apps are cached by app code; a message whose code is not stored locally is
				// dropped.
				if (apps.containsKey(m.getAppcode())) {
					app = apps.get(m.getAppcode());
				} else {
					app = getApp(m.getAppcode());
					if (app != null)
						apps.put(m.getAppcode(), app);
				}
				if (app != null) {
					GroupDbBean group = null;
					String groupid = "app_"
							+ String.valueOf(getCurrent().getUserid()) + "_"
							+ m.getAppcode();
					if (groups.containsKey(groupid)) {
						group = groups.get(groupid);
					} else {
						group = LoadGroupUtil.getAppGroup(this,
								getCurrent().getUserid(), m.getAppcode(), app.getAppname(), app.getIcon(),
								true);
						if (group != null)
							groups.put(groupid, group);
					}
					if (group != null) {
						// data stays "" unless the message carries data entries, which are then
						// serialised and stored as the local field.
						String data ="";
						String content = m.getMessage();
						MessageDbBean mb = new MessageDbBean();
						mb.setContenttype(m.getType());
						mb.setGroupid(group.getGroupid());
						mb.setType(3);
						mb.setSendid(m.getAppcode());
						mb.setSendtime(m.getTime());
						if (m.getData() != null && m.getData().size() > 0) {
							data = AppMessageUtil.LoadDataString(m.getData());
							mb.setLocal(data);
						}
						// For this one app code, the sender shown before the first ':' is replaced
						// by the local alias of the user whose email matches the message data; a
						// text without ':' gets the alias in front. If no such user exists, the
						// text is kept.
						if (m.getAppcode().equals("1117620000001")) {
							MailchatAppMessageData mdata = AppMessageUtil.LoadMailchatAppMessageData(data);
							DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
							UserDbBean user = userDbBean.queryOne(this,
									UserDbBean.class, "email", mdata.getMail());
							if (user != null) {
								// Example: "Ann:hi:there" splits with limit 2 into ["Ann",
								// "hi:there"], giving "Alias:hi:there"; "hi" gives ["hi"] and
								// becomes "Alias:hi".
								String[] s = m.getMessage().split(":", 2);
								content = user.getUseralias() + ":" + s[s.length - 1];
							}
						}
						mb.setRid(m.getRid());
						mb.setContent(content);
						messagebean.create(this, mb);
						DbHelper<AppMessageDbBean> appmessagebean = new DbHelper<AppMessageDbBean>();
						// Each handle becomes an action row linked to the app, conversation and
						// message; every "$" in its URL becomes "&", so "a?x=1$y=2" is stored as
						// "a?x=1&y=2".
						if (m.getHandles() != null && m.getHandles().size() > 0) {
							for (AppMessageHandle h : m.getHandles()) {
								AppMessageDbBean appMessage = new AppMessageDbBean();
								appMessage.setAppid(app.getAppid());
								appMessage.setGroupid(group.getGroupid());
								appMessage.setMid(mb.getId());
								appMessage.setType(h.getType());
								appMessage.setUrl(h.getUrl().replace("$", "&"));
								appmessagebean.create(this, appMessage);
							}
						}
						group.setUnreadnumber(group.getUnreadnumber() + 1);
						group.setNewmid(mb.getId());
						group.setNewmcontent(mb.getContent());
						group.setNewmcontenttype(mb.getContenttype());
						group.setModifiedtime(m.getTime());
					}
				}
			}
		} else if (message.getType() == 4) {
			GroupDbBean group = null;
			SystemMessage m = gson.fromJson(message.getContent(), SystemMessage.class);
			// System messages use one conversation per user, such as "system_7_0", and skip the
			// receiver check that the other types apply.
			String groupid = "system_"
					+ String.valueOf(getCurrent().getUserid()) + "_"
					+ String.valueOf(0);
			if (groups.containsKey(groupid)) {
				group = groups.get(groupid);
			} else {
				group = LoadGroupUtil.getSystemGroup(this, getCurrent().getUserid(), true);
				if (group != null)
					groups.put(groupid, group);
			}
			if (group != null) {
				MessageDbBean mb = new MessageDbBean();
				mb.setRid(m.getRid());
				mb.setContent(m.getMessage());
				mb.setContenttype(m.getType());
				mb.setGroupid(group.getGroupid());
				mb.setType(4);
				mb.setSendid("0");
				mb.setSendtime(m.getTime());
				messagebean.create(this, mb);
				group.setUnreadnumber(group.getUnreadnumber() + 1);
				group.setNewmid(mb.getId());
				group.setNewmcontent(mb.getContent());
				group.setNewmcontenttype(mb.getContenttype());
				group.setModifiedtime(m.getTime());
			}
		}
	}

	/**
	 * Returns the first locally stored app with this code, or null when none or the query result
	 * is null.
	 */
	private AppDbBean getApp(String code) {
		DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean>();
		List<AppDbBean> apps = appbean.queryForEq(this, AppDbBean.class,
				"appcode", code);
		if (apps != null && apps.size() > 0) {
			return apps.get(0);
		}
		return null;
	}

	/**
	 * Replacing the intent lets onResume read the new "fromurl" and "defaultTab" extras when the
	 * running screen is brought forward again.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Runs on every return to the screen. It re-enables sign-out, checks the account status,
	 * refreshes the drawer header, takes the wake lock and cancels notification id 0. A "fromurl"
	 * intent switches to its tab once, and both extras are then removed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		zhuxiao=true;
		if (getCurrent() != null) {
			CheckUserStatus();
			initCurrent();
			SaaSApplication.getInstance().acquireWakeLock();
			NotificationUtil.getmNotificationManager().cancel(0);
			fromurl = this.getIntent().getBooleanExtra("fromurl", false);
			if (fromurl) {
				defaultTab = this.getIntent().getIntExtra("defaultTab",
						defaultTab);
				changefragement(defaultTab, false);
				this.getIntent().removeExtra("fromurl");
				this.getIntent().removeExtra("defaultTab");
				fromurl = false;
			}
		}
	}
	
	/**
	 * Back sends the user to the home screen instead of finishing, so this screen and its
	 * heartbeat stay alive; other keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			this.startActivity(intent);
			SaaSApplication.getInstance().acquireWakeLock();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the heartbeat chain. Push removal runs only when a user is still stored.
		openheartbeat = false;
		// Skipped after a logout that cleared the current user.
		if (getCurrent() != null) {
			PushUtil.removePush(this);
		}
		SaaSApplication.getInstance().releaseWakeLock();
		// Matches the registration in onCreate. That registration swallowed its exceptions, so a
		// receiver that failed to register would make this call fail.
		unregisterReceiver(saaSBroadcastReceiver);
		SaaSApplication.tiao=true;
	}

	/**
	 * Switches to another account. It stores the user, clears the cached user apps and contacts,
	 * then binds the push key and restarts this screen.
	 */
	public void SetCurrentUserInfo(UserDto current) {
		setCurrent(current);
		getSharedPreferences().setValue("UserApp", "");
		getSharedPreferences().setObject("Linkmen", null);
		bindPushKey(true);
	}

	/**
	 * With no stored push key, a reload shows a toast and finishes. Otherwise the key is
	 * registered for the current user. On success with reLoad a fresh Main2Activity starts and
	 * this one finishes. Any failure shows a network or busy toast and signs out.
	 */
	private void bindPushKey(final boolean reLoad) {
		String pushkey = getSharedPreferences().getValue(
				"Pushkey", "");
		if (TextUtils.isEmpty(pushkey)) {
			if (reLoad) {
				T.showLong(this, "切换账号失败，请重新登录");
				this.finish();
			}
		} else {
			UserRegisterpushResquestDto dto = new UserRegisterpushResquestDto();
			dto.setUserid(getCurrent().getUserid());
			dto.setPushkey(pushkey);
			dto.setClienttype(1);
			SaaSClient.RegisterPush(this, dto,
					new HttpResponseHandler<UserRegisterpushResponseDto>() {
						@Override
						public void onSuccess(UserRegisterpushResponseDto result) {
							if (reLoad) {
								startActivity(new Intent(Main2Activity.instance,
										Main2Activity.class));
								Main2Activity.this.finish();
							}
						}

						@Override
						public void onFailure(int code, String error) {
							if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
								T
										.showLong(
												getApplicationContext(),
												SharedPreferencesConstant.NoNetworkMessage);
							} else {
								T.showLong(getApplicationContext(),
										"系统繁忙，请稍后再试...");
							}
							singout();
						}
					});
		}
	}
	/**
	 * Prompts only when the installed and server versions differ and the server version is not the
	 * one saved under "Not_Tip_Version". Replacetype 0 selects the mandatory dialog, anything else
	 * the optional one. Example: installed "1.2", server "1.3" and a saved "1.3" means no dialog.
	 */
	@Override
	protected void onCheckVersion(boolean isSuccess,
			final CheckVersionResponseDto result, String error) {
		final String version = EnvironmentUtil.getVersion(this);
		if (isSuccess) {
			if (version != null && result != null) {
				if (!version.equals(result.getVersion())) {
					String nottipversion = new SharedPreferencesUtils(
							this).getValue("Not_Tip_Version", "");
					if (!nottipversion.equals(result.getVersion())) {
						if (result.getReplacetype() == 0) {
							MandatoryUpdate(this, result.getVersion(),
									result.getDesc(), result.getUrl());

						} else {
							OptionalUpdate(this, result.getVersion(),
									result.getDesc(), result.getUrl());
						}

					}

				}

			}

		}
	}

	/**
	 * Mandatory form of the update dialog. The later button, the do-not-remind checkbox and its
	 * label are hidden, and the dialog cannot be cancelled, so the only choice is to update.
	 */
	private void MandatoryUpdate(final Context context, final String version,
			String dec, final String url) {
		AlertDialog.Builder listDia = new AlertDialog.Builder(context);
		final AlertDialog alertDialog = listDia.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		
		window.setContentView(R.layout.gengxin_layout);
	
		TextView liji = (TextView) window.findViewById(R.id.liji);
		TextView shaohou = (TextView) window.findViewById(R.id.shaohou);
		shaohou.setVisibility(View.GONE);
		TextView message = (TextView) window.findViewById(R.id.tv_message);
		message.setText(dec);
		TextView banben = (TextView) window.findViewById(R.id.tv_banben);
		banben.setText("版本:  " + version);
		// The time shown is the installed app's version time from EnvironmentUtil, formatted as
		// year-month-day hour:minute:second.
		Long time = EnvironmentUtil.getVersionTime(this);
		TextView tv_time = (TextView) window.findViewById(R.id.tv_time);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tv_time.setText("时间:  " + sdf.format(date));
		CheckBox cb_shaohou=(CheckBox) window
				.findViewById(R.id.cb_shaohou);
		cb_shaohou.setVisibility(View.GONE);
		TextView addmember_tvAll=(TextView)window.findViewById(R.id.addmember_tvAll);
		addmember_tvAll.setVisibility(View.GONE);
		liji.setOnClickListener(new OnClickListener() {

			

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
		
				AlertDialog.Builder listDia = new AlertDialog.Builder(context);
				final AlertDialog alertDialogs = listDia.create();
				alertDialogs.show();
				alertDialogs.setCancelable(false);
				Window window = alertDialogs.getWindow();				
				window.setContentView(R.layout.progress_layout);
				final ProgressBar bar = (ProgressBar) window
						.findViewById(R.id.bar);
				final TextView benfenbi = (TextView) window
						.findViewById(R.id.baifenbi);
				final TextView baifenshu = (TextView) window
						.findViewById(R.id.baifenshu);
				TextView cancle = (TextView) window.findViewById(R.id.cancle);
				// The cancel control of the progress dialog is hidden here, so a mandatory
				// download cannot be stopped from the UI.
				cancle.setVisibility(View.GONE);
				// Arguments: no SSL factory workaround, port 80 for HTTP and 443 for HTTPS. This
				// client is handed to downApk and is also what cancel would stop.
				final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
				cancle.setOnClickListener(new OnClickListener() {

				

					public void onClick(View v) {
						alertDialogs.cancel();
						client.cancelAllRequests(true);
					}
				});
				downApk(context, client, url, getApplicationContext()
						.getPackageName(), version, new DownloadApkListener() {

					@Override
					public void onSuccess(String filePath) {
						alertDialogs.cancel();
						// A downloaded file that is not signed like the installed app is reported
						// with the same message as a failed download and is not installed.
						if (!matchesInstalledSignature(filePath)) {
							T.showLong(Main2Activity.instance, "下载失败，请稍后再试。");
							return;
						}
						AutoInstall.install(Main2Activity.instance, filePath);

					}

					@Override
					public void onProgress(int per) {

						// Example: per = 40 sets the bar to 40 and the labels to "40%100 " and
						// "40/100".
						bar.setProgress(per);
						baifenshu.setText(per + "%100 ");
						benfenbi.setText(per + "/100");
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						alertDialogs.cancel();
						T.showLong(Main2Activity.instance, "下载失败，请稍后再试。");

					}

					@Override
					public void onBegin() {

					}
				});

			}
		});
		shaohou.setOnClickListener(new OnClickListener() {

			

			public void onClick(View v) {
				alertDialog.dismiss();
			}

		});
		alertDialog.setCancelable(false);
	}

	/**
	 * Optional form of the dialog: the later button and the checkbox stay visible, and the
	 * progress dialog's cancel control stops all requests of its client.
	 */
	private void OptionalUpdate(final Context context, final String version,
			String dec, final String url) {
		AlertDialog.Builder listDia = new AlertDialog.Builder(context);
		final AlertDialog alertDialog = listDia.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.gengxin_layout);
		TextView liji = (TextView) window.findViewById(R.id.liji);
		TextView shaohou = (TextView) window.findViewById(R.id.shaohou);
		TextView message = (TextView) window.findViewById(R.id.tv_message);
		message.setText(dec);
		TextView banben = (TextView) window.findViewById(R.id.tv_banben);
		banben.setText("版本:  " + version);
		Long time = EnvironmentUtil.getVersionTime(this);
		TextView tv_time = (TextView) window.findViewById(R.id.tv_time);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tv_time.setText("时间:  " + sdf.format(date));

		final CheckBox cb_shaohou=(CheckBox) window
				.findViewById(R.id.cb_shaohou);
		liji.setOnClickListener(new OnClickListener() {

			

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				AlertDialog.Builder listDia = new AlertDialog.Builder(context);
				final AlertDialog alertDialogs = listDia.create();
				alertDialogs.show();
				alertDialogs.setCancelable(false);
				Window window = alertDialogs.getWindow();
				
				window.setContentView(R.layout.progress_layout);
				final ProgressBar bar = (ProgressBar) window
						.findViewById(R.id.bar);
				final TextView benfenbi = (TextView) window
						.findViewById(R.id.baifenbi);
				final TextView baifenshu = (TextView) window
						.findViewById(R.id.baifenshu);
				TextView cancle = (TextView) window.findViewById(R.id.cancle);
				final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
				cancle.setOnClickListener(new OnClickListener() {

				

					public void onClick(View v) {
						alertDialogs.cancel();
						client.cancelAllRequests(true);
					}
				});
				downApk(context, client, url, getApplicationContext()
						.getPackageName(), version, new DownloadApkListener() {

					@Override
					public void onSuccess(String filePath) {
						alertDialogs.cancel();
						// The same signature check as the mandatory path guards the install.
						if (!matchesInstalledSignature(filePath)) {
							T.showLong(Main2Activity.instance, "下载失败，请稍后再试。");
							return;
						}
                          AutoInstall.install(Main2Activity.instance, filePath);

					}

					@Override
					public void onProgress(int per) {
						bar.setProgress(per);
						baifenshu.setText(per + "%100 ");
						benfenbi.setText(per + "/100");
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						alertDialogs.cancel();
						T.showLong(Main2Activity.instance, "下载失败，请稍后再试。");

					}

					@Override
					public void onBegin() {

					}
				});

			}
		});
		shaohou.setOnClickListener(new OnClickListener() {

			

			public void onClick(View v) {
				alertDialog.dismiss();
				// Ticking the box before choosing later stores this version, and onCheckVersion
				// then skips prompts for it.
				if (cb_shaohou.isChecked()) {
					new SharedPreferencesUtils(context).setValue(
							"Not_Tip_Version", version);
				}

			}
		});
		alertDialog.setCancelable(false);
	}

	/**
	 * init view
	 */
	private void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		if (currentTab == 3) {
			top.setVisibility(View.GONE);
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
		
			@Override
			public void onDrawerStateChanged(int newState) {
				
				
			}
		
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
				
			}
		
			@Override
			public void onDrawerOpened(View drawerView) {
				
				
			}
		
			@Override
			public void onDrawerClosed(View drawerView) {
				// Closing the drawer clears the highlighted row so it is not highlighted the next
				// time the drawer opens.
				selectItem=-1;
				menuAdapter.notifyDataSetInvalidated();
			}
		});
		drawerLayout.closeDrawer(Gravity.START);
		main_title_right = (ImageView) findViewById(R.id.main_title_right);
		main_title_right_edit = (ImageView) findViewById(R.id.main_title_right_edit);
		left_img = (ImageView) findViewById(R.id.main_title_left);
		main_title = (TextView) findViewById(R.id.main_title);
		left_img.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerVisible(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);			
				} else {
					// The header is refreshed from the database each time the drawer opens.
					initCurrent();
					drawerLayout.openDrawer(Gravity.START);
				}
			}
		});
		menu_view = (ListView) mNavigationDrawerFragment.getView()
				.findViewById(R.id.main_left_menulist);
		user_img = (ImageView) mNavigationDrawerFragment.getView()
				.findViewById(R.id.main_left_user_img);
		user_name = (TextView) mNavigationDrawerFragment.getView()
				.findViewById(R.id.main_left_username);
		user_job = (TextView) mNavigationDrawerFragment.getView()
				.findViewById(R.id.main_left_job);
		ll_shezhi = (LinearLayout) mNavigationDrawerFragment.getView()
				.findViewById(R.id.ll_shezhi);
		RelativeLayout rl_user = (RelativeLayout) mNavigationDrawerFragment
				.getView().findViewById(R.id.rl_user);

		rl_user.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
			}
		});
		ll_shezhi.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Main2Activity.this,ShezhiActivity.class);
				startActivityForResult(intent, shezhi);
			}
		});
		menu_view.setItemChecked(0, true);
		menu_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				selectItem=position;
				menuAdapter.notifyDataSetInvalidated();
				menu_view.postInvalidate();
				// Rows are matched by their tag, which the menu adapter sets to the row title, so
				// a title changed in initMenuData must also change here.
				String action = view.getTag().toString();
				switch (action) {
				case "切换账号":
					startActivity(new Intent(instance, ChangeAccountActivity.class));
					break;
				case "注销":
					// zhuxiao blocks a second sign-out while the first is in progress; singout's
					// callbacks and onResume set it back to true.
					if (zhuxiao) {
						zhuxiao = false;
						singout();
					}
					break;
				case "扫一扫":
					Intent intent = new Intent();  
					intent.setClass(Main2Activity.this, MipcaActivityCapture.class);  
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivity(intent); 
					break;
				case "关于":
                    startActivity(new Intent(instance, AboutActivity.class));
					break;
				case "意见反馈":
					startActivity(new Intent(instance, FeedbackActivity.class));
					break;
				case "开放云市场":
                    startActivity(new Intent(instance, AppStoreActivity.class));
					break;
				case "应用管理":
                    startActivity(new Intent(instance, AppManageActivity.class));
					break;
				case "订单管理":
                    startActivity(new Intent(instance, OrderManageActivity.class));
					break;
				}
			}
		});
		initCurrent();
		// Only the starting tab's fragment is added here, and it is recorded so that
		// onCheckedChanged does not add it again.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(AddFragmentIndexList==null)
			AddFragmentIndexList = new HashMap<>();
		if (!AddFragmentIndexList.containsKey(String.valueOf(currentTab)))
		{
			AddFragmentIndexList.put(String.valueOf(currentTab), currentTab);
		}
		ft.add(R.id.tab_content, fragments.get(currentTab));
		ft.commitAllowingStateLoss();

		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		rl_call = (RelativeLayout) findViewById(R.id.rl_call);
		rl_work = (RelativeLayout) findViewById(R.id.rl_work);
		rl_yunshichang = (RelativeLayout) findViewById(R.id.rl_yunshichang);
		rl_linkman = (RelativeLayout) findViewById(R.id.rl_linkman);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		iv_yunshichang = (ImageView) findViewById(R.id.iv_yunshichang);
		iv_work = (ImageView) findViewById(R.id.iv_work);
		iv_linkman = (ImageView) findViewById(R.id.iv_linkman);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_call = (TextView) findViewById(R.id.tv_call);
		tv_yunshichang = (TextView) findViewById(R.id.tv_yunshichang);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_linkman = (TextView) findViewById(R.id.tv_linkman);
		rl_message.setOnClickListener(this);
		rl_call.setOnClickListener(this);
		rl_yunshichang.setOnClickListener(this);
		rl_work.setOnClickListener(this);
		rl_linkman.setOnClickListener(this);
		main_userinfo=(RelativeLayout) mNavigationDrawerFragment.getView().findViewById(R.id.main_left_userinfo);
		main_userinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

	}

	/**
	 * Pauses the visible fragment, then adds the target if it is neither added nor recorded, or
	 * calls its onResume otherwise. showTab then shows it and hides the rest. Exceptions, such as
	 * an index outside 0 to 4, are only printed.
	 */
	public void onCheckedChanged(int index, boolean flag) {
		try {
			if(AddFragmentIndexList==null)
				AddFragmentIndexList = new HashMap<>();
			Fragment fragment = fragments.get(index);
			FragmentTransaction ft = obtainFragmentTransaction(index, flag);
			fragments.get(currentTab).onPause();
			if (!fragment.isAdded()&&!AddFragmentIndexList.containsKey(String.valueOf(index))) {
				if (!AddFragmentIndexList.containsKey(String.valueOf(index)))
				{
					AddFragmentIndexList.put(String.valueOf(index), index);
				}
				ft.add(R.id.tab_content, fragment);
			} else {
				fragment.onResume();
			}
			showTab(index, flag);
			ft.commitAllowingStateLoss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 切换fragment
	 *
	 * @param idx
	 */
	private void showTab(int idx, boolean flag) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx, flag);
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}

	/**
	 * Each call begins a new, separate transaction from the support fragment manager; index and
	 * flag do not change it.
	 */
	private FragmentTransaction obtainFragmentTransaction(int index,
			boolean flag) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		return ft;
	}
	
	
	/**
	 * Fills the drawer header, preferring the user's database row and falling back to the stored
	 * login user. Names over 10 characters are cut; a 12-character name shows its first 10
	 * followed by "...". The photo is cached under the MD5 of its URL in "AddressHeadImgs", and an
	 * empty URL shows the default icon.
	 */
	private void initCurrent()
	{
		DbHelper<UserDbBean> userbean = new DbHelper<UserDbBean>();
		UserDbBean user = userbean.queryOne(this, UserDbBean.class, "userid", getCurrent().getUserid());
		String name = "";
		if (user != null){
			name = user.getUseralias();
		} else{
			name = getCurrent().getName();
		}
		if (name.length()>10) {
			name = name.substring(0, 10) + "...";
		}
		user_name.setText(name);
		String position = "";
		if (user != null){
			position = user.getPosition();
		} else{
			position = getCurrent().getPosition();
		}
		
		if (!TextUtils.isEmpty(position)) {
			if (position.length()>10) {
				user_job.setText("职位:" + position.substring(0, 10) + "...");
			} else {
				user_job.setText("职位:" + position);
			}
		} else {
			user_job.setText("");
		}
		// ARGB colour: alpha 0xcc over white, so the job text is slightly translucent.
		user_job.setTextColor(0xccffffff);
		String userImgUrl = "";
		if (user != null){
			userImgUrl = user.getHeadphoto();
		}else{
			userImgUrl = getCurrent().getImg();
		}
		Log.i("test", ".userImgUrl........."+userImgUrl);
		if (!TextUtils.isEmpty(userImgUrl)) {
			AsynImageLoader2 loader = new AsynImageLoader2();
			String fileName = MD5Util.MD5(userImgUrl);
			String localpath = SaaSApplication.getInstance()
					.getMyFilesDir("AddressHeadImgs").getPath()
					+ "/" + fileName;
			loader.showImageAsyn2(this, user_img, localpath,
					userImgUrl, R.drawable.icon_loading);

		}
		else
		{
			user_img.setImageResource(R.drawable.icon_default_users);
		}
	}
	

	/**
	 * index must be 0 to 4. A null action hides both right buttons. Tab 4 uses the edit button and
	 * every other tab with an action uses the right button, each with its background from
	 * rightBackgrounds.
	 */
	private void initRightAction(int index) {
		if (rightActions[index] == null) {
			main_title_right.setVisibility(View.GONE);
			main_title_right_edit.setVisibility(View.GONE);
		} else if (index == 4) {
			main_title_right.setVisibility(View.GONE);
			main_title_right_edit.setOnClickListener(rightActions[index]);
			main_title_right_edit.setBackgroundResource(rightBackgrounds[index]);
			main_title_right_edit.setVisibility(View.VISIBLE);
		} else {
			main_title_right_edit.setVisibility(View.GONE);
			main_title_right.setOnClickListener(rightActions[index]);
			main_title_right.setBackgroundResource(rightBackgrounds[index]);
			main_title_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when a sign-out may start; the menu clears it before calling singout.
	 */
	private boolean zhuxiao = true;

	/**
	 * With a push key, the server removal must succeed and report true before local logout runs; a
	 * false result or a failure keeps the user signed in. Without a key the screen logs out at
	 * once. Every path sets zhuxiao back to true.
	 */
	private void singout() {
		String pushkey = getSharedPreferences().getValue(
				"Pushkey", "");
		if (!TextUtils.isEmpty(pushkey)) {
			UserRemovepushResquestDto dto = new UserRemovepushResquestDto();
			dto.setUserid(getCurrent().getUserid());
			dto.setPushkey(pushkey);
			dto.setClienttype(1);
			SaaSClient.RemovePush(this, dto,
					new HttpResponseHandler<UserRemovepushResponseDto>() {
						@Override
						public void onSuccess(UserRemovepushResponseDto result) {
							zhuxiao = true;
							T.hideLoading();
							if (result.isResult()) {
								logout();
							} else {
								T.hideLoading();
							}
						}

						@Override
						public void onFailure(int code, String error) {
							T.hideLoading();
							zhuxiao = true;
						}
					});
		} else {
			zhuxiao = true;
			logout();
		}
	}

	/**
	 * Clears the stored current user, user list, app cache and contacts, resets the shared message
	 * state and finishes the screen.
	 */
	private void logout() {
		getSharedPreferences().setObject("CurrentUser", null);
		getSharedPreferences().setObject("Users", null);
		getSharedPreferences().setValue("UserApp","");
		getSharedPreferences().setObject("Linkmen", null);
		SaaSApplication.setGroupOfflineMessageRemindlist(new HashMap<>());
		SaaSApplication.breadyReceive = false;
		Main2Activity.this.finish();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		L.i(TAG,"onNavigationDrawerItemSelected:" + position);
	}
	/**
	 * Position of the highlighted drawer row; -1 means none.
	 */
	private int selectItem=-1;
	/**
	 * Admins get order and app management first. Feedback and about follow, then account switching
	 * only when more than one user is stored, then scan and sign-out. Example: a non-admin with
	 * one stored user sees four rows.
	 */
	private void initMenuData() {
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<Integer> icons = new ArrayList<>();
		if (getCurrent().getIsadmin()) {
			titles.add("订单管理");
			icons.add(R.drawable.icon_dingdan);
			titles.add("应用管理");
			icons.add(R.drawable.icon_yingyong);
		}
		titles.add("意见反馈");
		icons.add(R.drawable.icon_yijian);
		titles.add("关于");
		icons.add(R.drawable.icon_guanyu);
		LoginMobileResponseDto userResponseDto = getSharedPreferences().getObject("Users", LoginMobileResponseDto.class);
		if(userResponseDto!=null)
		{
			Log.i("test", "............."+userResponseDto.getUsers().length);
			// The login response must hold more than one user before the switch-account row
			// appears.
			if (userResponseDto != null&&userResponseDto.getUsers().length>1) {
				titles.add("切换账号");
				icons.add(R.drawable.icon_qiehuan);
			}
		}
		titles.add("扫一扫");
		icons.add(R.drawable.icon_scancode);
		titles.add("注销");
		icons.add(R.drawable.icon_zhuxiao);
		
		final ArrayList<String> titleDatas = titles;
		final ArrayList<Integer> iconDatas = icons;
		menuAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return titleDatas.size();
			}
		
			@Override
			public Object getItem(int position) {
				return titleDatas.get(position);
			}
		
			@Override
			public long getItemId(int position) {
				return position;
			}
		
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				String title = titleDatas.get(position);
				if (view == null) {
					view = getLayoutInflater() .inflate(R.layout.list_item_menu, parent, false);
				}
				((TextView)view.findViewById(R.id.list_item_menu_title)).setText(title);
				((ImageView)view.findViewById(R.id.list_item_menu_icon)).setImageResource(iconDatas.get(position));
				// The title is stored as the row's tag, which the item click listener in initView
				// matches on.
				view.setTag(title);

				if (selectItem==position) {
					view.setBackgroundResource(R.color.translucent);
				}else{
					view.setBackgroundResource(R.color.transparent);
				}
				return view;
			}
		};
		menu_view.setAdapter(menuAdapter);
	}

	/**
	 * Bottom tab clicks: the work tab hides the title bar, the others show it, and each then
	 * switches to its fragment index.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_message:// 消息
			top.setVisibility(View.VISIBLE);
			changefragement(0, false);
			break;
		case R.id.rl_call:// 语音电话
			top.setVisibility(View.VISIBLE);
			changefragement(1, false);
			break;
		case R.id.rl_yunshichang:
			top.setVisibility(View.VISIBLE);
			changefragement(2, false);
			break;
		case R.id.rl_work:// 工作
			top.setVisibility(View.GONE);
			changefragement(3, false);
			break;
		case R.id.rl_linkman:
			top.setVisibility(View.VISIBLE);
			changefragement(4, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Switches to a tab through onCheckedChanged, sets its right button and title, and swaps each
	 * tab's icon and text colour between selected and normal.
	 */
	public void changefragement(int index, boolean flag) {
		onCheckedChanged(index, flag);
		initRightAction(index);
		currentTab = index;
		if (index == 0) {
			main_title.setText("消息");
			iv_message.setImageDrawable(getResources().getDrawable(R.drawable.icon_1_d));
			tv_message.setTextColor(getResources().getColor(R.color.call_menu_txt_selected));
		} else {
			iv_message.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_btn_message));
			tv_message.setTextColor(getResources().getColor(R.color.call_menu_txt_normal));
		}
		if (index == 1) {
			main_title.setText("电话");
			iv_call.setImageDrawable(getResources().getDrawable(R.drawable.icon_voice_b));
			tv_call.setTextColor(getResources().getColor(R.color.call_menu_txt_selected));
		} else {
			iv_call.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_btn_uc));
			tv_call.setTextColor(getResources().getColor(R.color.call_menu_txt_normal));
		}
		if (index == 2) {
			main_title.setText("云市场");
			iv_yunshichang.setImageDrawable(getResources().getDrawable(R.drawable.icon_yunshichang_d));
			tv_yunshichang.setTextColor(getResources().getColor(R.color.call_menu_txt_selected));
		} else {
			iv_yunshichang
					.setImageDrawable(getResources().getDrawable(R.drawable.icon_yunshichang));
			tv_yunshichang.setTextColor(getResources()
					.getColor(R.color.call_menu_txt_normal));
		}
		if (index == 3) {
			main_title.setText("工作");
			iv_work.setImageDrawable(getResources().getDrawable(R.drawable.icon_2_d));
			tv_work.setTextColor(getResources().getColor(R.color.call_menu_txt_selected));
		} else {
			iv_work.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_btn_work));
			tv_work.setTextColor(getResources().getColor(R.color.call_menu_txt_normal));
		}
		if (index == 4) {
			main_title.setText("联系人");
			iv_linkman.setImageDrawable(getResources().getDrawable(R.drawable.icon_3_d));
			tv_linkman.setTextColor(getResources().getColor(R.color.call_menu_txt_selected));
		} else {
			iv_linkman.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_btn_addressbook));
			tv_linkman.setTextColor(getResources().getColor(R.color.call_menu_txt_normal));
		}
	}
	/**
	 * A settings result with "ischanggename" refreshes the drawer name from the database, or from
	 * the stored user when no row exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求码来区别
		switch (requestCode) {
		case shezhi:
			if (resultCode == RESULT_OK) {
				boolean ischanggename = data.getExtras().getBoolean("ischanggename");
				if (ischanggename) {
					DbHelper<UserDbBean> userbean = new DbHelper<UserDbBean>();
					UserDbBean user = userbean.queryOne(this, UserDbBean.class, "userid", getCurrent().getUserid());
					user_name.setText(user != null ? user.getUseralias(): getCurrent().getName());
				}
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Share success callback; nothing is done with the result.
	 */
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		
	}
	
	/**
	 * Share error callback; errors are ignored.
	 */
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		
	}
	
	/**
	 * Share cancel callback; no action.
	 */
	@Override
	public void onCancel(Platform platform, int i) {
		
	}
	
	/**
	 * Public so other code can post message 100, which toggles the drawer the same way the
	 * title-left icon does; other message codes are ignored.
	 */
	public Handler handler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					switch (msg.what) {
					case 100:
						if (drawerLayout.isDrawerVisible(Gravity.START)) {
							drawerLayout.closeDrawer(Gravity.START);			
						} else {
							initCurrent();
							drawerLayout.openDrawer(Gravity.START);
						}
						break;
					default:
						break;
					}
				}
			}
		};
}
