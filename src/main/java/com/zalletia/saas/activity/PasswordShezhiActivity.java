/*
 * Lets the logged-in user set a new password and view their phone number. onCreate wires a button
 * that copies a fixed address to the clipboard, then init looks up the user's record in the local
 * database. The change section is shown only when the user's role is not 4 and they are not a link
 * admin. If no local record exists, an incremental contact sync runs and the lookup is retried
 * when it succeeds. sure takes the clicked View, checks both fields against a series of rules, and
 * sends a reset request, closing the screen when the server reports success.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.PasswordRequestDto;
import com.zalletia.saas.remote.dtos.ResetPassword;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.LineEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordShezhiActivity extends BaseActivity {
	LineEditText password,repassword;
	/**
	 * Matches any single character in the CJK ideograph range; it is compiled once and shared so
	 * that sure and checkpassword2 test usernames with the same pattern.
	 */
	static String regEx="[\u4e00-\u9fa5]";
	static Pattern pat =Pattern.compile(regEx);
	/**
	 * Stays null until the local lookup or the sync callback finds a row; while null, sure takes
	 * the username from the session instead.
	 */
	UserDbBean user;
	TextView tel;
	private Button action_copy;

	private LinearLayout show_xiugai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "密码设置");
		setContentView(R.layout.activity_passwordshezhi);
		show_xiugai= (LinearLayout) findViewById(R.id.show_xiugai);
		action_copy = (Button) findViewById(R.id.action_copy);
		action_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText("https://saas.example");
				Toast toast=Toast.makeText(PasswordShezhiActivity.this, "复制成功", Toast.LENGTH_LONG);
				toast.show();
			}
		});

		init();

		// Both conditions must hold: role 4 or link admins keep the section at its default
		// visibility from the layout.
		if (getCurrent().getRole()!=4&&!getCurrent().islinkadmin()){
			show_xiugai.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		password=(LineEditText)findViewById(R.id.password);
		repassword=(LineEditText)findViewById(R.id.repassword);
		tel=(TextView)findViewById(R.id.tel);
		DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
		// Keyed on the session's userid, so the record read here is always the current user's.
		user = userDbBean.queryOne(this, UserDbBean.class, "userid",getCurrent().getUserid());
		if (user!=null){
			tel.setText(user.getMobile());
		} else {
			// Nothing local yet, so the phone field stays empty until the sync below fills the
			// database.
			GetEnterpriseUsers();
		}
	}

	private void GetEnterpriseUsers() {
		LoadLinkmanIncrement.GetEnterpriseUsersIncrement(PasswordShezhiActivity.this, true, new LoadIncrementCallBack() {

			@Override
			public void onTreatedSuccess() {
				DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
				// The sync has written users to the database by now, so the same key is queried
				// again; if it is still missing, the field is simply left blank.
				user = userDbBean.queryOne(PasswordShezhiActivity.this, UserDbBean.class, "userid",getCurrent().getUserid());
				if (user!=null){
					tel.setText(user.getMobile());
				}
			}

			// Failures are ignored: the phone field stays empty, and sure still works through the
			// session username.
			@Override
			public void onTreatedFailure(Exception e) {

			}

			@Override
			public void onSynFailure(int errorCode, String msg) {

			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the user only ever sees one
	 * message. The username comes from user once it is loaded, else from the logged-in user.
	 */
	public void sure(View view){
		if (password.getText().toString().equals("")) {
			T.showLong(PasswordShezhiActivity.this, "新密码不能为空");
			return;
		}
		// A score below 1 means the length or character-class rule from the message failed.
		if (PublicUtils.checkPassword(password.getText().toString())<1) {
			T.showLong(PasswordShezhiActivity.this, "密码须为8-20位，且包含大小字母、数字、特殊字符中的3种或以上");
			return;
		}
		String pwd=password.getText().toString();
		String username=user!=null?user.getUsername():getCurrent().getUsername();
		if (!PublicUtils.checkpassword2(pat,username,pwd)){
			T.showLong(PasswordShezhiActivity.this, "密码不能包含用户名的完整字符串或用户名的大小写变位");
			return;
		}
		if (!PublicUtils.checkpassword3(pwd)){
			T.showLong(PasswordShezhiActivity.this, "密码不能包含3位以上（含3位）键盘排序密码");
			return;
		}
		if (!PublicUtils.checkpassword4(pwd)){
			T.showLong(PasswordShezhiActivity.this, "密码不能包含3位以上（含三位）连续字母、数字、特殊字符");
			return;
		}
		if (!PublicUtils.checkpassword5(pwd)){
			T.showLong(PasswordShezhiActivity.this, "密码不能包含3位以上（含三位）重复字母、数字、特殊字符");
			return;
		}
		// The reversal check runs only for usernames with no CJK character in them.
		Matcher matcher=pat.matcher(username);
		boolean flag=false;
		if(matcher.find()){flag=true;}//判断是否含有汉字，有汉字时，不进行以下判断，因为汉字密码也可以反序

		if(!flag){
			char names[] = username.toCharArray(); //定义一字符数组
			String newname="";
			for(int i=names.length-1;i>=0;i--){
				// Builds the username back to front, for example "abc" becomes "cba".
				newname+=names[i];
			}
			// Both sides are uppercased, so "Xcba1!" is rejected for username "abc", since
			// "XCBA1!" contains "CBA".
			if(pwd.toUpperCase().contains(newname.toUpperCase())){
				T.showLong(PasswordShezhiActivity.this, "密码不能为用户名的反序");
				return;
			}
		}
		// The confirmation field is checked only after the first field has passed every rule.
		if (repassword.getText().toString().equals("")) {
			T.showLong(PasswordShezhiActivity.this, "确认密码不能为空");
			return;
		}
		if (!password.getText().toString().equals(repassword.getText().toString())) {
			T.showLong(PasswordShezhiActivity.this, "两次密码不一致");
			return;
		}
		// The request carries the session userid and the text of both fields.
		PasswordRequestDto passwordRequestDto=new PasswordRequestDto();
		passwordRequestDto.setUserid(getCurrent().getUserid());
		passwordRequestDto.setOldpassword(password.getText().toString());
		passwordRequestDto.setNewpassword(repassword.getText().toString());
		SaaSClient.ResetPassword(this, passwordRequestDto, new HttpResponseHandler<ResetPassword>(){

			@Override
			public void onSuccess(ResetPassword result) {
				// A response with result false still counts as transport success; its errmsg is
				// shown and the screen stays open.
				if (result.getResult()) {
					Log.i("test", "...........设置密码成功");
					Toast.makeText(PasswordShezhiActivity.this, "设置密码成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(PasswordShezhiActivity.this, ""+result.getErrmsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int error_code, String msg) {
				super.onFailure(error_code, msg);
			}
		});
	}
}
