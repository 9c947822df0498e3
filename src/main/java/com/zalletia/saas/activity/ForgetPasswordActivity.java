/*
 * Runs the first step of password recovery, where the user enters a name and mobile number and
 * retypes a locally generated image captcha. Tapping next checks the fields in a fixed order and
 * stops at the first failure. If all checks pass, it asks the server through
 * SaaSClient.GetMobileCode to send an SMS code. On success it opens ForgetPasswordCodeValActivity
 * with the returned serial number, the name and the mobile, and closes itself when that screen
 * answers request code 1 with RESULT_OK. The next button is disabled at the start of each attempt
 * and re-enabled on every outcome, so only one request runs at a time.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.GetMobileCodeRequestDto;
import com.zalletia.saas.remote.dtos.MobileCodeResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.VerificationCode;

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Holds this instance so the anonymous listeners and callbacks below can pass it as the
     * Context for toasts, intents and the client call.
     */
    private ForgetPasswordActivity activity;
    private EditText forgetpassword_username;
    private EditText forgetpassword_mobile;
    private EditText forgetpassword_code;
    private ImageView forgetpassword_imgcode;
    private Button forgetpassword_next;
    private Button forgetpassword_cancel;
    private View view1;
    private View view2;
    private View view3;
    /**
     * Stays null until the first successful response and is then forwarded to the code-entry
     * screen.
     */
    private String serialnumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "找回密码");
		setContentView(R.layout.activity_forgetpassword);
		activity = this;

        initView();
	}

	private void initView(){
        forgetpassword_username = (EditText) findViewById(R.id.forgetpassword_username);
        forgetpassword_mobile = (EditText) findViewById(R.id.forgetpassword_mobile);
        forgetpassword_code = (EditText) findViewById(R.id.forgetpassword_code);
        forgetpassword_imgcode = (ImageView) findViewById(R.id.forgetpassword_imgcode);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        // Each input recolors the divider under it when focus changes: username uses view1, mobile
        // uses view2 and code uses view3. The pairing must match the layout.
        forgetpassword_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    view1.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {
                    view1.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }
            }
        });
        forgetpassword_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    view2.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {
                    view2.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }
            }
        });
        forgetpassword_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    view3.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {
                    view3.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }
            }
        });
        // The expected answer is whatever the VerificationCode singleton holds from its latest
        // createBitmap call. Tapping the image replaces both the picture and the answer, so an
        // older typed code stops matching.
        forgetpassword_imgcode.setImageBitmap(VerificationCode.getInstance()
                .createBitmap());
        System.out.println("验证码："+VerificationCode.getInstance().getCode());
        forgetpassword_imgcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                forgetpassword_imgcode.setImageBitmap(VerificationCode
                        .getInstance().createBitmap());
                System.out.println("验证码："+VerificationCode.getInstance().getCode());
            }
        });
        forgetpassword_next = (Button) findViewById(R.id.forgetpassword_next);
        forgetpassword_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabling first blocks duplicate requests from repeated taps. Each failing check
                // below turns the button back on.
                forgetpassword_next.setEnabled(false);
                if (TextUtils.isEmpty(forgetpassword_username.getText())) {
                    T.showShort(activity, "姓名不能为空");
                    forgetpassword_next.setEnabled(true);
                }else if(forgetpassword_username.getText().toString().trim().length() > 64){
                    T.showShort(activity, "姓名长度不能超过64位");
                    forgetpassword_next.setEnabled(true);
                }else if(TextUtils.isEmpty(forgetpassword_mobile.getText())){
                    T.showShort(activity, "手机号不能为空");
                    forgetpassword_next.setEnabled(true);
                }else if(!PublicUtils.CheckMobile(forgetpassword_mobile.getText().toString())){
                    T.showShort(activity, "手机号格式错误");
                    forgetpassword_next.setEnabled(true);
                }else if (TextUtils.isEmpty(forgetpassword_code.getText())) {
                    T.showShort(activity, "验证码不能为空");
                    forgetpassword_next.setEnabled(true);
                }else if (!forgetpassword_code.getText().toString().toLowerCase().equals(VerificationCode.getInstance().getCode().toLowerCase())) {
                    T.showShort(activity, "验证码不正确");
                    forgetpassword_next.setEnabled(true);
                }else{
                    // The button stays disabled here, and the callbacks in getMobileCode turn it
                    // back on.
                    getMobileCode();
                }
            }
        });

        forgetpassword_cancel = (Button) findViewById(R.id.forgetpassword_cancel);
        forgetpassword_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
    }

    /**
     * Builds the request from the current field values. The name is trimmed as in the checks, the
     * mobile is sent as typed and the action is fixed at 12.
     */
    private void getMobileCode() {
        GetMobileCodeRequestDto request = new GetMobileCodeRequestDto();
        request.setMobile(forgetpassword_mobile.getText().toString());
        request.setAction(12);
        request.setName(forgetpassword_username.getText().toString().trim());

        SaaSClient.GetMobileCode(activity, request, new HttpResponseHandler<MobileCodeResponseDto>() {
            @Override
            public void onSuccess(MobileCodeResponseDto result) {
                // Both callbacks hide the loading indicator before any other UI work.
                T.hideLoading();
                if(result != null && result.isSuccess()){
                    serialnumber = result.getSerialnumber();
                    Intent intent = new Intent(activity, ForgetPasswordCodeValActivity.class);
                    intent.putExtra("serialnumber",serialnumber);
                    intent.putExtra("username",forgetpassword_username.getText().toString());
                    intent.putExtra("mobile",forgetpassword_mobile.getText().toString());
                    // Request code 1 is the value onActivityResult matches to close this screen.
                    startActivityForResult(intent,1);

                    // The button is re-enabled after 500*3 = 1500 ms rather than at once, so it
                    // stays disabled while the next screen opens.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            forgetpassword_next.setEnabled(true);
                        }
                    }, 500*3);
                }else{
                    // A null result gets a fixed fallback message. Otherwise the server's own
                    // error text is shown.
                    String message = (result == null ? "短信发送失败，请稍后再试！" : result.getError());
                    T.showLong(activity, message);
                    forgetpassword_next.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                T.hideLoading();
                // The shared no-network status code gets the shared no-network message, and any
                // other status gets a generic busy message. Both are shown through the application
                // context.
                if (statusCode == SharedPreferencesConstant.NoNetworkStatusCode)
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                else
                    T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                forgetpassword_next.setEnabled(true);
            }
        });
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK for request 1 closes this screen. Any other result leaves the user on
		// the form with their entries still in place.
		if(requestCode == 1 && resultCode == RESULT_OK){
            finish();
 		}
		
	}
	
}
