/*
 * Logs a user in with a mobile number and an SMS code. getMobileCode checks the number, asks the
 * server for a code and, on success, stores the returned serial number as the code field's tag and
 * starts a 60-second countdown helper on the button. login reads the number, the code and that tag
 * and passes them to loginForMobile, which checks them before calling the server. A successful
 * login either shows a first-login dialog or saves the user to shared preferences, makes it
 * current, fetches subscriptions and then opens Main2Activity. The code button is disabled while a
 * request is pending and re-enabled on every failure path.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.GetMobileCodeRequestDto;
import com.zalletia.saas.remote.dtos.LoginMobileRequestDto;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.remote.dtos.MobileCodeResponseDto;
import com.zalletia.saas.remote.dtos.SubscriptionsDto;
import com.zalletia.saas.remote.dtos.SubscriptionsResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.TimeCountUtil;

/**
 * 登录
 */
public class MobileLoginActivity extends BaseActivity {
    /**
     * Declared as a TextView, but its text is read as the user-entered number.
     */
    private TextView mobile;
    /**
     * Its tag holds the serial number from the latest successful code request and stays null until
     * one succeeds.
     */
    private EditText code;
    private Button btnGetCode;

    /**
     * The suppression covers the deprecated android.text.ClipboardManager used in the first-login
     * dialog.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "动态密码登录");
        setContentView(R.layout.activity_mobilelogin);
        btnGetCode = (Button) findViewById(R.id.activity_login_getcode);
        mobile = (TextView) findViewById(R.id.activity_login_mobiles);
        code = (EditText) findViewById(R.id.activity_login_code);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot send duplicate requests;
                // each failure branch in getMobileCode turns it back on.
                btnGetCode.setEnabled(false);
                getMobileCode();
            }
        });
    }

    private void getMobileCode() {
        if (TextUtils.isEmpty(mobile.getText())) {
            T.showShort(this, "手机号不能为空");

            btnGetCode.setEnabled(true);
            return;
        } else if (!PublicUtils.CheckMobile(mobile.getText().toString())) {
            T.showShort(this, "手机号码格式错误");

            btnGetCode.setEnabled(true);
            return;
        } else {
            GetMobileCodeRequestDto request = new GetMobileCodeRequestDto();
            request.setMobile(mobile.getText().toString());
            request.setAction(11);
            request.setName("");
            SaaSClient.GetMobileCode(this, request, new HttpResponseHandler<MobileCodeResponseDto>() {
                @Override
                public void onSuccess(MobileCodeResponseDto result) {
                    T.hideLoading();
                    if (result != null && result.isSuccess()) {
                        // loginForMobile needs this serial number; without a successful request
                        // the tag is null, login passes "", and the login is rejected as a wrong
                        // code.
                        code.setTag(result.getSerialnumber());
                        // Built with a 60,000 ms total, a 1,000 ms step and the button; this
                        // success path does not re-enable the button itself.
                        TimeCountUtil timeCountUtil = new TimeCountUtil(MobileLoginActivity.this, 60000, 1000, btnGetCode);
                        timeCountUtil.start();
                        T.showLong(MobileLoginActivity.this, "短信发送成功！");
                    } else {
                        String tipString = "短信发送失败，请稍后再试！";
                        if (result != null && !TextUtils.isEmpty(result.getError())) {
                            tipString = result.getError();
                        }
                        T.showLong(MobileLoginActivity.this, tipString);
                        btnGetCode.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    T.hideLoading();
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                    }
                    btnGetCode.setEnabled(true);
                }
            });
        }
    }


    public void login(View view) {
        // A missing tag becomes an empty serial number, which loginForMobile rejects.
        loginForMobile(mobile.getText().toString(), code.getText().toString(), code.getTag() == null ? "" : code.getTag().toString());
    }

    /**
     * The checks run in order and the first failure shows its message and returns before the
     * loading dialog opens, so no request is sent.
     */
    private void loginForMobile(String mobile1, String code, String serialnumber) {
        if (TextUtils.isEmpty(mobile1)) {
            T.showShort(this, "手机号不能为空");
            return;
        } else if (!PublicUtils.CheckMobile(mobile1)) {
            T.showShort(this, "手机号码格式错误");
            return;
        } else if (TextUtils.isEmpty(code)) {
            T.showShort(this, "验证码不能为空");
            return;
        } else if (TextUtils.isEmpty(serialnumber)) {
            T.showShort(this, "验证码错误");
            return;
        }
        T.showLoading(this, "正在登录...");
        LoginMobileRequestDto dto = new LoginMobileRequestDto();
        dto.setMobile(mobile1);
        dto.setCode(code);
        dto.setSerialnumber(serialnumber);
        SaaSClient.loginMobile(this, dto, new HttpResponseHandler<LoginMobileResponseDto>() {
            @Override
            public void onSuccess(LoginMobileResponseDto result) {
                T.hideLoading();
                if (result != null && result.isSuccess()) {
                    // The dialog appears only when the first returned user has isFirstLogin equal
                    // to 1; in that branch nothing is saved and there is no navigation, so the
                    // user stays on this screen after closing it.
                    if (result.getUsers() != null && result.getUsers().length != 0
                            && result.getUsers()[0].getIsFirstLogin() == 1) {
                        AlertDialog.Builder listDia = new AlertDialog.Builder(MobileLoginActivity.this);
                        final AlertDialog alertDialog = listDia.create();
                        alertDialog.show();
                        final Window window = alertDialog.getWindow();
                        window.setContentView(R.layout.alertcopy);
                        // Not cancelable, so only one of its two buttons can close it.
                        alertDialog.setCancelable(false);
                        Button sure = (Button) window.findViewById(R.id.sure);
                        Button copy = (Button) window.findViewById(R.id.copy);
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                        copy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Copies a fixed address to the clipboard before closing the
                                // dialog.
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText("https://portal.example");
                                alertDialog.cancel();
                            }
                        });

                    } else {
                        // A success result with no users is treated as a failed login, and nothing
                        // is saved.
                        if (result.getUsers() == null || result.getUsers().length == 0) {
                            T.showLong(MobileLoginActivity.this, "用户登录失败：用户列表为空！");
                            return;
                        }
                        // Saves the whole response and the first user under two pairs of keys;
                        // readers elsewhere must use the same spellings, including
                        // "FingerCurrentUserr".
                        getSharedPreferences().setObject("Users", result);
                        UserDto loginuser = result.getUsers()[0];
                        getSharedPreferences().setObject("CurrentUser", loginuser);
                        getSharedPreferences().setObject("FingerUser", result);
                        getSharedPreferences().setObject("FingerCurrentUserr", loginuser);
                        // The login type is set to 2 before the user becomes the current user.
                        loginuser.setLogintype(2);
                        setCurrent(loginuser);
                        // Clears any saved file path and password and marks the session as logged
                        // in.
                        getSharedPreferences().setValue("filepath", "");
                        getSharedPreferences().setValue("password", "");
                        getSharedPreferences().setValue("login", "true");
                        SubscriptionsDto subscriptionsDto = new SubscriptionsDto();
                        subscriptionsDto.setUserid(loginuser.getUserid());
                        SaaSClient.getsubscriptionslist(MobileLoginActivity.this, subscriptionsDto, new HttpResponseHandler<SubscriptionsResponseDto>() {
                            @Override
                            public void onSuccess(SubscriptionsResponseDto result) {
                                // Saves the first subscription, or null when the list is null or
                                // empty; MessageDetailActivity reads this same "subscriptions"
                                // key.
                                if (result.getSubscriptions() != null) {
                                    if (result.getSubscriptions().size() > 0) {
                                        getSharedPreferences().setObject("subscriptions", result.getSubscriptions().get(0));
                                    } else {
                                        getSharedPreferences().setObject("subscriptions", null);
                                    }
                                } else {
                                    getSharedPreferences().setObject("subscriptions", null);
                                }
                                // Main2Activity opens only after the subscription request
                                // succeeds.
                                goMainActivity();
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                // On failure the base handler runs and there is no navigation,
                                // even though the user is already saved as current.
                                super.onFailure(code, error);
                            }
                        });
                    }
                } else {
                    // Used when the result is null or carries no error text.
                    String error = "用户登录失败：用户列表为空！";
                    if (result != null && !TextUtils.isEmpty(result.getError())) {
                        error = result.getError();
                    }
                    T.showLong(MobileLoginActivity.this, error);
                }

            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                }
            }
        });
    }

    /**
     * finish removes the login screen so going back from Main2Activity does not return here.
     */
    private void goMainActivity() {
        Intent intent = new Intent(this, Main2Activity.class);
        startActivity(intent);
        finish();
    }
}
