/*
 * The second step of password recovery, run after a first SMS code was sent. A countdown on the
 * resend button starts on entry and again after each successful resend. Resending replaces
 * serialnumber, and the most recent one is what resetPassword sends along with the code. The new
 * password goes through local rule checks one by one, and only then is its SHA-256 digest
 * submitted. Network failures are reported through showFailure.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.ForgetPasswordRequestDto;
import com.zalletia.saas.remote.dtos.ForgetPasswordResponseDto;
import com.zalletia.saas.remote.dtos.GetMobileCodeRequestDto;
import com.zalletia.saas.remote.dtos.MobileCodeResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.TimeCountUtil;

/**
 * 找回密码第二步：the SMS code sent by ForgetPasswordActivity (its "serialnumber", "username" and
 * "mobile" extras) and the new password. RESULT_OK tells the first step to close as well.
 */
public class ForgetPasswordCodeValActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ties the SMS code to the server's send; it is overwritten by each successful resend, so only
     * the latest code pairs with it.
     */
    private String serialnumber;
    private String username;
    private String mobile;
    private EditText code;
    private EditText newpassword;
    private EditText renewpassword;
    private Button resend;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "找回密码");
        setContentView(R.layout.activity_forgetpasswordcodeval);
        serialnumber = getIntent().getStringExtra("serialnumber");
        username = getIntent().getStringExtra("username");
        mobile = getIntent().getStringExtra("mobile");

        ((TextView) findViewById(R.id.forgetpasswordcodeval_mobile)).setText(mobile);
        code = (EditText) findViewById(R.id.forgetpasswordcodeval_code);
        newpassword = (EditText) findViewById(R.id.forgetpasswordcodeval_newpassword);
        renewpassword = (EditText) findViewById(R.id.forgetpasswordcodeval_renewpassword);
        resend = (Button) findViewById(R.id.forgetpasswordcodeval_resend);
        next = (Button) findViewById(R.id.forgetpasswordcodeval_next);
        resend.setOnClickListener(this);
        next.setOnClickListener(this);
        findViewById(R.id.forgetpasswordcodeval_pre).setOnClickListener(this);
        // The first code was sent just before this screen opened, so resending waits a minute.
        new TimeCountUtil(this, 60000, 1000, resend).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetpasswordcodeval_resend:
                // Disabled before the request so a second tap cannot send twice. Only the failure
                // paths re-enable it; on success the button is handed to a new TimeCountUtil.
                resend.setEnabled(false);
                resendCode();
                break;
            case R.id.forgetpasswordcodeval_next:
                resetPassword();
                break;
            case R.id.forgetpasswordcodeval_pre:
                finish();
                break;
        }
    }

    /**
     * Asks for a new code the same way the first step did (action 12); the new serial number
     * replaces the old one.
     */
    private void resendCode() {
        GetMobileCodeRequestDto request = new GetMobileCodeRequestDto();
        request.setMobile(mobile);
        request.setAction(12);
        request.setName(username);
        SaaSClient.GetMobileCode(this, request, new HttpResponseHandler<MobileCodeResponseDto>() {
            @Override
            public void onSuccess(MobileCodeResponseDto result) {
                if (result != null && result.isSuccess()) {
                    serialnumber = result.getSerialnumber();
                    new TimeCountUtil(ForgetPasswordCodeValActivity.this, 60000, 1000, resend).start();
                    T.showLong(ForgetPasswordCodeValActivity.this, "短信发送成功！");
                } else {
                    // A null result gets a fixed message; otherwise the server's error text is
                    // shown as it is.
                    String message = (result == null ? "短信发送失败，请稍后再试！" : result.getError());
                    T.showLong(ForgetPasswordCodeValActivity.this, message);
                    resend.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                showFailure(statusCode);
                resend.setEnabled(true);
            }
        });
    }

    private void resetPassword() {
        // The checks run in order and the first failure shows its message and returns, so a
        // mismatch with the confirmation is reported only once the new password has passed every
        // rule.
        String checkcode = code.getText().toString();
        String pwd = newpassword.getText().toString();
        if (TextUtils.isEmpty(checkcode)) {
            T.showShort(this, "验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            T.showShort(this, "新密码不能为空");
            return;
        }
        // Any result below 1 from checkPassword counts as failing the length and character-class
        // rule.
        if (PublicUtils.checkPassword(pwd) < 1) {
            T.showLong(this, "密码须为8-20位，且包含大小字母、数字、特殊字符中的3种或以上");
            return;
        }
        if (!PublicUtils.checkpassword3(pwd)) {
            T.showLong(this, "密码不能包含3位以上（含3位）键盘排序密码");
            return;
        }
        if (!PublicUtils.checkpassword4(pwd)) {
            T.showLong(this, "密码不能包含3位以上（含三位）连续字母、数字、特殊字符");
            return;
        }
        if (!PublicUtils.checkpassword5(pwd)) {
            T.showLong(this, "密码不能包含3位以上（含三位）重复字母、数字、特殊字符");
            return;
        }
        if (!pwd.equals(renewpassword.getText().toString())) {
            T.showShort(this, "两次密码不一致");
            return;
        }
        ForgetPasswordRequestDto dto = new ForgetPasswordRequestDto();
        dto.setName(username);
        dto.setMobile(mobile);
        dto.setCode(checkcode);
        dto.setSerialnumber(serialnumber);
        // Like registration, only the SHA-256 digest of the new password is sent.
        dto.setPassword(PublicUtils.sha256(pwd));
        // Disabled so repeated taps cannot submit twice; both callbacks turn it back on before
        // reporting.
        next.setEnabled(false);
        T.showLoading(this, "正在提交...");
        SaaSClient.ForgetPassword(this, dto, new HttpResponseHandler<ForgetPasswordResponseDto>() {
            @Override
            public void onSuccess(ForgetPasswordResponseDto result) {
                T.hideLoading();
                next.setEnabled(true);
                if (result != null && result.isSuccess()) {
                    T.showLong(ForgetPasswordCodeValActivity.this, "密码重置成功，请使用新密码登录");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Falls back to a fixed message when there is no result or its error text is
                    // empty.
                    String message = (result == null || TextUtils.isEmpty(result.getError()))
                            ? "密码重置失败，请稍后再试！" : result.getError();
                    T.showLong(ForgetPasswordCodeValActivity.this, message);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                T.hideLoading();
                next.setEnabled(true);
                showFailure(statusCode);
            }
        });
    }

    /**
     * Only the no-network status code gets its own message; every other code, including server
     * errors, shows the generic busy text. The application context is used here.
     */
    private void showFailure(int statusCode) {
        if (statusCode == SharedPreferencesConstant.NoNetworkStatusCode)
            T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
        else
            T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
    }
}
