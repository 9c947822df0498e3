/*
 * Settings screen with four alert toggles. Beep, vibrate and earphone are local flags read from
 * SharedPreferences on open (defaults on, off and on), flipped on click and saved straight back,
 * with a sample beep or a 500 ms vibration when switched on. The SMS toggle is server-side: its
 * state comes from the current user's isSMS, a click requests the opposite value, and the button
 * and stored user change only after the server confirms.
 */
package com.zalletia.saas.activity;

import android.app.Service;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.SmsModifyRequest;
import com.zalletia.saas.remote.dtos.SmsModifyResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.BeepManager;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;

/**
 * 消息提醒设置
 */
public class XiaoxinTixingActivity extends BaseActivity implements OnClickListener {
	Button btnPlayBeep;
	Button btnVibrate;
	Button btn_earphone;
	Button btn_mess;
	boolean vibrate;
	boolean playBeep;
	boolean earphone;
	SharedPreferencesUtils prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "消息提醒");
		setContentView(R.layout.activity_xiaoxitixing);
		btnPlayBeep = (Button) findViewById(R.id.xiaoxintixing_btn_playBeep);
		btnVibrate = (Button) findViewById(R.id.xiaoxintixing_btn_vibrate);
		btn_earphone = (Button) findViewById(R.id.btn_earphone);
		btn_mess = (Button) findViewById(R.id.btn_mess);
		prefs = new SharedPreferencesUtils(this);
		vibrate = prefs.getValue(SharedPreferencesConstant.Vibrate, false);
		playBeep = prefs.getValue(SharedPreferencesConstant.PlayBeep, true);
		earphone = prefs.getValue(SharedPreferencesConstant.Earphone, true);
		// An isSMS of 1 shows the on image; any other value shows off.
		if(getCurrent().getIsSMS()==1){
			btn_mess.setBackgroundResource(R.drawable.turn);
		}else{
			btn_mess.setBackgroundResource(R.drawable.off);
		}
		if (playBeep) {
			btnPlayBeep.setBackgroundResource(R.drawable.turn);
		} else {
			btnPlayBeep.setBackgroundResource(R.drawable.off);
		}
		if (vibrate) {
			btnVibrate.setBackgroundResource(R.drawable.turn);
		} else {
			btnVibrate.setBackgroundResource(R.drawable.off);
		}
		if (earphone) {
			btn_earphone.setBackgroundResource(R.drawable.turn);
		} else {
			btn_earphone.setBackgroundResource(R.drawable.off);
		}

		btnPlayBeep.setOnClickListener(this);
		btnVibrate.setOnClickListener(this);
		btn_earphone.setOnClickListener(this);
		btn_mess.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaoxintixing_btn_playBeep:
			// Each local toggle updates its image and saves the new value at once, so the stored
			// flag always matches what the button shows.
			playBeep = !playBeep;
			if (playBeep) {
				btnPlayBeep.setBackgroundResource(R.drawable.turn);
				// 播放提示音
				BeepManager beepManager = new BeepManager(
						getApplicationContext());
				MediaPlayer mediaPlayer = beepManager
						.buildMediaPlayer(getApplicationContext());
				mediaPlayer.start();
			} else {
				btnPlayBeep.setBackgroundResource(R.drawable.off);
			}
			prefs.setValue(SharedPreferencesConstant.PlayBeep, playBeep);
			break;
		case R.id.xiaoxintixing_btn_vibrate:
			vibrate = !vibrate;
			if (vibrate) {
				btnVibrate.setBackgroundResource(R.drawable.turn);
				// 震动提示
				Vibrator vibrator = (Vibrator) getApplicationContext()
						.getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			} else {
				btnVibrate.setBackgroundResource(R.drawable.off);
			}
			prefs.setValue(SharedPreferencesConstant.Vibrate, vibrate);
			break;
		case R.id.btn_earphone:
			earphone = !earphone;
			if(earphone){
				btn_earphone.setBackgroundResource(R.drawable.turn);
			}else{
				btn_earphone.setBackgroundResource(R.drawable.off);
			}
			prefs.setValue(SharedPreferencesConstant.Earphone, earphone);
			break;
			// Unlike the other toggles, SMS state is not flipped here; it changes only in the
			// request callback.
			case R.id.btn_mess:
				UserIsSmsModify();
				break;
		default:
			break;
		}
	}
	// 发送信息开启关闭接口
	private void UserIsSmsModify() {
		SmsModifyRequest smsModifyRequest = new SmsModifyRequest();
		// Requests the opposite of the current flag: 0 asks for 1, and any other value asks for 0.
		if(getCurrent().getIsSMS()==0){
			smsModifyRequest.setIssms(1);
		}else{
			smsModifyRequest.setIssms(0);
		}
		smsModifyRequest.setUserid(getCurrent().getUserid());
		SaaSClient.UserIsSmsModify(this,smsModifyRequest, new HttpResponseHandler<SmsModifyResponseDto>() {

			@Override
			public void onSuccess(SmsModifyResponseDto result) {
				Log.i("test","result=============="+result );
				// A false result leaves both the button and the user unchanged, with no message.
				if (result.isResult()) {
					UserDto userDto = getCurrent();
					// The flip is based on the value read now rather than on the value sent, and
					// the updated user is then passed to setCurrent.
					if(getCurrent().getIsSMS() == 1) {
						userDto.setIsSMS(0);
						btn_mess.setBackgroundResource(R.drawable.off);
					}else {
						userDto.setIsSMS(1);
						btn_mess.setBackgroundResource(R.drawable.turn);
					}
					setCurrent(userDto);
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				// A failure never changes the toggle; only the message differs between the
				// no-network code and other errors.
				if(statusCode==SharedPreferencesConstant.NoNetworkStatusCode){
					T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
				}else{
					T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
				}
			}
		});
	}
}
