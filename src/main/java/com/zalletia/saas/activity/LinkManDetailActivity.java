/*
 * Shows one contact's details in one of two modes, chosen by the "userid" intent extra. A nonzero
 * id loads the contact from the local user table into a SortModel and enables call, video, chat
 * and delete actions. An id of 0 shows only the name, email and phone number passed as extras.
 * onCreate reads the extras and the stored current user, builds detail, sets the layout, and then
 * calls initViews to wire the buttons. Call actions append to a per-user call log kept in shared
 * preferences, and the chat button finds or creates a personal group row before opening
 * ChatActivity. Deletion asks for confirmation, sends a server request, records the removed
 * contact locally on success and finishes with result code 208.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.CallLogBean;
import com.zalletia.saas.db.bean.DelectedUserDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CallSimpleRequestDto;
import com.zalletia.saas.remote.dtos.CallSimpleResponseDto;
import com.zalletia.saas.remote.dtos.DeleteEnterpriseLinkmanRequestDto;
import com.zalletia.saas.remote.dtos.DeleteEnterpriseLinkmanResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.UserChangeUtil;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.view.SortModel;

import java.util.Date;
import java.util.List;

public class LinkManDetailActivity extends BaseActivity implements OnClickListener {
	private ImageView btn_Call, btn_Video, btn_Im;
	/**
	 * Built only when userid is nonzero; each read of it sits on a path that is reached only in
	 * that mode.
	 */
	private SortModel detail;// 通讯录成员信息
	/**
	 * Defaults to 0 when the extra is absent, and 0 selects the intent-only mode that uses
	 * username, useremail and userphoneNumber.
	 */
	private int userid;// 点击用户的id
	/**
	 * Read from preferences under "CurrentUser"; here it is used only by getPersonalGroup to build
	 * group ids.
	 */
	private UserDto userDto;
	private SharedPreferencesUtils sp;
	/**
	 * Local row for the viewed contact; the admin check and the deleted-member record read it
	 * directly.
	 */
	UserDbBean user;
	/**
	 * Picks which mail intent the email button sends.
	 */
	private boolean youqia = false;
	private String useremail;
	private String userphoneNumber;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SharedPreferencesUtils(this);
		CommonTitleBar.getTitleBar(this, "联系人详情");
		// Must be read before any chat action, because getPersonalGroup builds its group id from
		// it.
		userDto = getSharedPreferences().getObject("CurrentUser", UserDto.class);
		userid = getIntent().getIntExtra("userid", 0);
		username = getIntent().getStringExtra("name");
		useremail = getIntent().getStringExtra("email");
		userphoneNumber = getIntent().getStringExtra("phoneNumber");
		if(userid != 0){
			DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
			// Looks up the contact by the "userid" column and copies the fields the screen shows
			// into detail.
			user = userDbBean.queryOne(LinkManDetailActivity.this, UserDbBean.class, "userid", userid);
			detail = new SortModel();
			detail.setName(user.getUseralias());
			detail.setImg(user.getHeadphoto());
			detail.setJob(user.getPosition());
			detail.setMobile(user.getMobile());
			detail.setEmail(user.getEmail());
			detail.setIsadmin(user.getIsadmin());
			detail.setUserid(user.getUserid());
			//如果联系人所在的组织架构为空，则默认设置为当前用户的组织架构
			if (PublicUtils.isEmpty(user.getDepartments()) || user.getDepartments().equals("null")) {
				detail.setDepartmentname(getCurrent().getEname());
			} else {
				detail.setDepartmentname(user.getDepartmentnames());
			}
			
			// A nonzero status is reported as a deleted user. The dialog cannot be cancelled, and
			// its only button finishes the activity, but the layout below is still set and wired
			// behind it.
			if (user.getStatus() != 0) {
				AlertDialog.Builder listDia = new AlertDialog.Builder(LinkManDetailActivity.this);
				listDia.setTitle("提示");
				LayoutInflater longinInflater = LayoutInflater.from(LinkManDetailActivity.this);
				// Reuses the version-tip dialog layout and hides its "don't show again" checkbox.
				final View longinDialogView = longinInflater.inflate(R.layout.alterdialog_versiontip, null);
				final TextView tv_tip = (TextView) longinDialogView.findViewById(R.id.tv_version_tip);
				tv_tip.setText("用户已被删除");
				final CheckBox cbNotTip = (CheckBox) longinDialogView
						.findViewById(R.id.cb_version_notip);
				cbNotTip.setVisibility(View.GONE);
				listDia.setView(longinDialogView);
				listDia.setPositiveButton("确定并返回", new DialogInterface.OnClickListener() {
					private AlertDialog processDialog;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LinkManDetailActivity.this.finish();
					}
				});
				listDia.setCancelable(false);
				listDia.create().show();
			}
		}
		
		// Must come before every findViewById call below and in initViews.
		setContentView(R.layout.activity_linkmandetail);
		youqia = getIntent().getBooleanExtra("youqia", false);
		
		btn_Call = (ImageView) findViewById(R.id.btn_Call);
		btn_Video = (ImageView) findViewById(R.id.btn_Video);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		// When viewing yourself, the call and video buttons are hidden; intent-only mode hides the
		// rl_news row instead.
		if(userid != 0){
			if (detail.getUserid() == getCurrent().getUserid()) {
				btn_Call.setVisibility(View.GONE);
				btn_Video.setVisibility(View.GONE);
			} else {
				btn_Call.setOnClickListener(this);
				btn_Video.setOnClickListener(this);
			}
		}else{
			findViewById(R.id.rl_news).setVisibility(View.GONE);
		}
		initViews();
	}

	private void initViews() {
		ImageView img = (ImageView) findViewById(R.id.linkman_user_img);
		TextView name = (TextView) findViewById(R.id.linkman_user_name);
		TextView mobile = (TextView) findViewById(R.id.linkman_user_mobile);
		TextView email = (TextView) findViewById(R.id.linkman_user_email);
		img.setImageResource(R.drawable.icon_default_user);
		if(userid != 0){
			String userImgUrl = detail.getImg();
			if (!TextUtils.isEmpty(userImgUrl)) {
				AsynImageLoader2 loader = new AsynImageLoader2();
				// The avatar is cached under AddressHeadImgs, in a file named by the MD5 of its
				// URL, so each URL maps to one local file. The loader gets both the local path and
				// the URL, and shows the loading icon meanwhile.
				String fileName = MD5Util.MD5(userImgUrl);
				String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() 
						+ "/" + fileName;
				loader.showImageAsyn2(this, img, localpath,userImgUrl, R.drawable.icon_loading);
			}
			name.setText(detail.getName());
			TextView job = (TextView) findViewById(R.id.linkman_user_job);
			String position;
			// Example: job " Manager " with isadmin true gives "职位：Manager (管理员)". An empty job
			// with isadmin false leaves the job label untouched.
			if (PublicUtils.isEmpty(detail.getJob())) {
				position = "";
			} else {
				position = detail.getJob().trim();
			}
			
			// Any exception thrown while building or setting the position text is dropped, and the
			// job label keeps its layout text.
			try {
					if (detail.getIsadmin())
						position += " (管理员)";
					if (!TextUtils.isEmpty(position))
						job.setText("职位：" + position);	
			} catch (Exception e) {
			}
			
			TextView dp = (TextView) findViewById(R.id.linkman_user_departmentname);
			String dpname = detail.getDepartmentname();
			// An empty or "null" department still shows the "组织架构:" prefix, followed by an empty
			// name.
			if(PublicUtils.isEmpty(detail.getDepartmentname())||detail.getDepartmentname().equals("null")){
				dpname = "";
			}
			dp.setText("组织架构:" + dpname);
			mobile.setText(detail.getMobile());
			email.setText(detail.getEmail());
			// Viewing your own card hides the SMS, phone, news and email actions.
			if (detail.getUserid() == getCurrent().getUserid()) {
				findViewById(R.id.linkman_user_sendmessage).setVisibility(View.GONE);
				findViewById(R.id.linkman_user_callmobile).setVisibility(View.GONE);
				findViewById(R.id.rl_news).setVisibility(View.GONE);
				findViewById(R.id.linkman_user_sendemail).setVisibility(View.GONE);
			}
			// These lookups set the same handler as onCreate again and add btn_Im. For your own
			// card, call and video stay hidden from onCreate.
			btn_Call = (ImageView) findViewById(R.id.btn_Call);
			btn_Video = (ImageView) findViewById(R.id.btn_Video);
			btn_Im = (ImageView) findViewById(R.id.btn_Im);
			btn_Call.setOnClickListener(this);
			btn_Video.setOnClickListener(this);
			btn_Im.setOnClickListener(this);
	
			btnDelete = (Button) findViewById(R.id.activity_linkmandetail_btnDelete);
			// The delete row is shown only when the current user has role 4 or islinkadmin, and it
			// is hidden for any contact who is an admin.
			if (getCurrent().getRole() != 4 && !getCurrent().islinkadmin()) {
				ll_delete.setVisibility(View.GONE);
			}
			if (user.getIsadmin()) {
				ll_delete.setVisibility(View.GONE);
			}
			
			btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirming calls deleteLinkman; cancelling only dismisses the dialog and
					// re-enables the button.
					new AlertDialog.Builder(LinkManDetailActivity.this)
			        .setTitle("删除提示")
			        .setMessage("您确定删除该联系人吗？")
			        .setCancelable(false)
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {
			              dialog.dismiss();
			    		deleteLinkman();
			          }
			        })
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {
			              dialog.dismiss();
			              btnDelete.setEnabled(true);
			          }
			        })
			        .show();
					
				}
			});
			
		} 
		
		else{
			// Intent-only mode has no server id to delete, so the delete button is hidden. The
			// phone and email rows are hidden when their extras are empty.
			findViewById(R.id.activity_linkmandetail_btnDelete).setVisibility(View.GONE);
			Log.i("test", "========================"+userphoneNumber);
			if(TextUtils.isEmpty(userphoneNumber)){
				findViewById(R.id.rl_tel).setVisibility(View.GONE);
			}else{
				findViewById(R.id.rl_tel).setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(useremail)){
				findViewById(R.id.ll_email).setVisibility(View.GONE);
			}
			name.setText(username);
			email.setText(useremail);
			mobile.setText(userphoneNumber);
		}

		ImageView imgsendmessage = (ImageView) findViewById(R.id.linkman_user_sendmessage);
		imgsendmessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 调用系统发送短信时，输出初始化短信内容
				String number;
				// Takes the stored mobile number in database mode and the intent extra otherwise;
				// the same choice is repeated in the call and email handlers.
				if(userid != 0){
					number = detail.getMobile();
				}else{
					number = userphoneNumber;
				}
				// A smsto: URI with an empty sms_body opens the system messaging app addressed to
				// the number, with no text filled in.
				Uri uri = Uri.parse("smsto:" + number);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", ""); // 短信内容
				startActivity(intent);
			}
		});

		ImageView imgcallmobile = (ImageView) findViewById(R.id.linkman_user_callmobile);
		imgcallmobile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String number;
				if(userid != 0){
					number = detail.getMobile();
				}else{
					number = userphoneNumber;
				}
				
				final Activity activity = LinkManDetailActivity.this;
				DbHelper dbhelper = new DbHelper<UserDbBean>();
				// The current user's own row supplies the initiator number, and the first match is
				// used.
				List<UserDbBean> users = (List<UserDbBean>) dbhelper.queryForEq(activity, UserDbBean.class, "userid", getCurrent().getUserid());
				T.showLong(activity, "正在发起呼叫...");
				CallSimpleRequestDto request = new CallSimpleRequestDto();
				request.setUserid(LinkManDetailActivity.this.getCurrent().getUserid()); // 当前用户的ID号
				request.setInitiator(users.get(0).getMobile());// 当前用户的手机号
				request.setReceiver(number);
				
				// The server starts the call between the initiator and the receiver. Error "001"
				// is shown as the monthly call time being used up, and any other error code is
				// shown verbatim.
				SaaSClient.callSimple(activity, request, new HttpResponseHandler<CallSimpleResponseDto>() {

					@Override
					public void onSuccess(CallSimpleResponseDto result) {
						T.hideLoading();
						if (result.isSuccess()) {
							T.showLong(activity, "已发起呼叫，请注意接听来电！");
						} else {
							if (result.getError().equals("001")) {
								T.showLong(activity, "您本月通话时长已用完，请下月再使用");
							}
							else 
							{
								T.showLong(activity, "发起呼叫出错："+result.getError());
							}
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						T.hideLoading();
						// The no-network status code gets its own message; every other failure
						// shows a generic busy message.
						if (error == SharedPreferencesConstant.NoNetworkStatusCode) {
							T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
						} else {
							T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
						}
					}

				});
				
				// Runs as soon as the request is sent, without waiting for the response, so a
				// type-4 log entry is saved whatever the outcome.
				saveLog("点击拨号", 4);
			}
		});

		ImageView imgsendemail = (ImageView) findViewById(R.id.linkman_user_sendemail);
		imgsendemail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String email;
				if(userid != 0){
					email = detail.getEmail();
				}else{
					email = useremail;
				}
				// When youqia is true, the custom SENDTO_mailchat action goes through a chooser;
				// otherwise the standard ACTION_SENDTO mailto intent is used. Both carry fixed
				// subject and body strings.
				if (youqia) {
					Intent intent = new Intent("android.intent.action.SENDTO_mailchat");
					intent.setData(Uri.parse("mailto:" + email));
					intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
					intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
					Intent chooser = Intent.createChooser(intent, "android.intent.action.SENDTO_mailchat");
					startActivity(chooser);
				} else {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:" + email));
					intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
					intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
					startActivity(intent);
				}
			}
		});
	}
	
	private Button btnDelete;
	private LinearLayout ll_delete;
	/**
	 * Sends the enterprise id, the acting user's id and the target id. The target id goes as the
	 * ids string, so one contact gives a string such as "57".
	 */
	private void deleteLinkman() {
		T.showLoading(this, "正在删除...");
		DeleteEnterpriseLinkmanRequestDto dto = new DeleteEnterpriseLinkmanRequestDto();
		dto.setEnterpriseId(getCurrent().getEid());
		dto.setUserid(getCurrent().getUserid());
		dto.setIds(String.valueOf(detail.getUserid()));
		SaaSClient.deleteLinkman(this, dto, new HttpResponseHandler<DeleteEnterpriseLinkmanResponseDto>() {
			
			@Override
			public void onSuccess(DeleteEnterpriseLinkmanResponseDto result) {
				btnDelete.setEnabled(true);
				T.hideLoading();
				if (result.isResult()) {
					// A non-empty users list means the server refused to delete an admin; then the
					// contact is not recorded as deleted, and the screen still finishes with result 208.
					if (result.getUsers().size() > 0) {
						T.showShort(LinkManDetailActivity.this, result.getUsers().get(0).getName()+"是管理员，不能删除");
					} else {
						// Runs only when the server deleted the contact. It is called with the
						// acting and deleted user ids before the deleted member is saved to its
						// local table.
						UserChangeUtil.groupChange(LinkManDetailActivity.this, getCurrent().getUserid(), user.getUserid());
					
						//保存被删除的成员
						DbHelper<DelectedUserDbBean> delectedUserDbBeanDbHelper = new DbHelper<DelectedUserDbBean>();
						DelectedUserDbBean delectedUserDbBean = new DelectedUserDbBean();
						delectedUserDbBean.setEnterpriseid(getCurrent().getEid());
						delectedUserDbBean.setUserid(user.getUserid());
						delectedUserDbBean.setUseralias(user.getUseralias());
						delectedUserDbBean.setUsername(user.getUsername());
						delectedUserDbBean.setHeadphoto(user.getHeadphoto());
						delectedUserDbBeanDbHelper.create(LinkManDetailActivity.this, delectedUserDbBean);
					}
					
					setResult(208);
					LinkManDetailActivity.this.finish();
				} else {
					// An empty server message falls back to "删除失败", and the screen stays open.
					String errmsg = result.getErrmsg();
					if (TextUtils.isEmpty(errmsg)) {
						errmsg = "删除失败";
					}
					T.showShort(LinkManDetailActivity.this, errmsg);
				}
			}
			
			@Override
			public void onFailure(int error, String msg) {
				T.hideLoading();
				if (error == SharedPreferencesConstant.NoNetworkStatusCode) {
					T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
				} else {
					// Appends the failure message to the busy text. In both branches the delete
					// button is re-enabled afterwards.
					T.showLong(LinkManDetailActivity.this, "系统繁忙，请稍后再试..." + msg);
				}
				btnDelete.setEnabled(true);
			}
		});
	}
	
	/**
	 * Group ids take the form "person_<current user id>_<sid>", so current user 12 chatting with
	 * contact 34 gives "person_12_34". The first stored match is returned. If there is none and
	 * iscreated is true, a new type-1 row is inserted with zero unread, an empty last message and
	 * the current time; otherwise null is returned.
	 */
	private GroupDbBean getPersonalGroup(int sid, String name, String image, boolean iscreated) {
		DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
		GroupDbBean group = null;
		Class<GroupDbBean> c = GroupDbBean.class;
		String groupid = "person_" + String.valueOf(userDto.getUserid()) + "_" + String.valueOf(sid);
		List<GroupDbBean> groups = groupbean.queryForEq(this, c, "groupid", groupid);
		if (groups != null && groups.size() > 0) {
			group = groups.get(0);
		} else {
			if (iscreated) {
				group = new GroupDbBean();
				group.setGroupid(groupid);
				group.setName(name);
				group.setImage(image);
				group.setType(1); // 个人群
				group.setObjectid(String.valueOf(sid));
				group.setUserid(userDto.getUserid());
				group.setUnreadnumber(0);
				group.setNewmid(0);
				group.setNewmcontenttype(1);
				group.setNewmcontent("");
				group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
				groupbean.create(this, group);
			}
		}
		return group;
	}

	@Override
	public void onClick(View v) {
		// Call and video taps only write a log entry (types 3 and 2). The chat tap opens
		// ChatActivity for the personal group.
		switch (v.getId()) {
		case R.id.btn_Call:
			saveLog("语音通话", 3);
			break;
		case R.id.btn_Video:
			saveLog("视频通话", 2);
			break;
		case R.id.btn_Im:
			// Passing true means a group row exists after this call, so the id handed to
			// ChatActivity comes from a stored row.
			GroupDbBean group = getPersonalGroup(detail.getUserid(), detail.getName(), detail.getImg(), true);
			Intent intent = new Intent(LinkManDetailActivity.this, ChatActivity.class);
			intent.putExtra("groupid", group.getGroupid());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @param info 对应通讯记录显示内容,类型（2=视频通话，3=语音通话，4=拨号）
	 */
	//保存与人沟通的记录
	private void saveLog(String info, int type){
		CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog + "_" + 
			getCurrent().getUserid(), CallLogBean.class);
		// A missing entry starts a fresh log, so the first call for a user creates the stored
		// object.
		if(log == null){
			log = new CallLogBean();
		}
		log.getInfos().add(info);
		if(userid != 0){
			log.getNames().add(new String[]{detail.getName()});
			log.getUserIds().add(new Integer[]{detail.getUserid()});
			log.getIcons().add(detail.getImg());
		}else{
			log.getNames().add(new String[]{username});
			// Contacts shown from extras are recorded with user id 0 and only the passed-in name.
			log.getUserIds().add(new Integer[]{0});
		}
		log.getTimes().add(new Date());
		log.getTypes().add(type);
		sp.setObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(), log);
	}
}
