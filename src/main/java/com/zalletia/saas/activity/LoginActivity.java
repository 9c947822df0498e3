/*
 * Runs the sign-in screen for both passwords and fingerprints. onCreate checks whether a saved
 * user's session window is still valid, binds the views and draws a captcha image. onResume then
 * chooses between the fingerprint panel and the account panel using the "fingerlogin" flag. A
 * password login goes through SaaSClient.login: on success the user is saved both as the current
 * user and as the fingerprint-cached user, and on failure a per-username error record and a shared
 * failure counter are updated, the counter turning on the captcha. A later fingerprint match
 * reloads the cached objects through the Handler and opens the main screen.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.Constant;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.fingerprintdemo.CryptoObjectHelper;
import com.zalletia.saas.fingerprintdemo.MyAuthCallback;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.remote.dtos.LoginRequestDto;
import com.zalletia.saas.remote.dtos.PasswordErrorTimeDto;
import com.zalletia.saas.remote.dtos.PasswordErrorTimeResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.VerificationCode;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fingerprint state is spread across several fields. handler, myAuthCallback and
 * cancellationSignal are rebuilt by changeFingerLogin. userDto and loginMobileResponseDto hold the
 * cached account that the handler saves when a fingerprint matches.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
    private Button btnLogin, forgetPassword, register, mobile;

    private EditText username, password, password_code;
    private LoginActivity CurrLoginActivity;
    private Gson gson;
    private String dataString;
    private RelativeLayout rl_code;
    private ImageView password_imgcode;
    /**
     * Private "user" preferences file, separate from the wrapper returned by
     * getSharedPreferences(). initView reads the remembered name and password from it, and each
     * successful login writes the user's eid here under "id".
     */
    private SharedPreferences sp;
    SharedPreferences.Editor editor;
    private LoginMobileResponseDto loginMobileResponseDto;
    private UserDto userDto;
    private LinearLayout ll_zhanghaologin, login_back;
    private TextView changefinger;
    private ImageView view3, iv_username, iv_password;
    private RelativeLayout rl_fingerlogin;
    private ImageView image_user;
    private TextView finger_login;
    private TextView changeuser, fingeruser;
    private String loginType = "account";
    private AlertDialog alertDialog;
    /**
     * Mirror of the "fingerlogin" preference, refreshed in onCreate and onResume. It selects which
     * panel is shown and whether the fingerprint dialog appears.
     */
    private boolean fingerlogin;
    private FingerprintManagerCompat fingerprintManager = null;
    private MyAuthCallback myAuthCallback = null;
    private Handler handler = null;
    /**
     * Shared by every authenticate call and every cancel path. It is set to null after a cancel so
     * the next attempt builds a new one, because a canceled signal stays canceled.
     */
    private CancellationSignal cancellationSignal = null;
    private String name, passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CheckExpires runs before setContentView, so every view field is still null at this
        // point. It may also start the main screen, or restart this activity, before the layout
        // exists.
        if (getCurrent() != null) {
            CheckExpires();
        }
        setContentView(R.layout.activity_login);

        // Obtained here so onClick and changeFingerLogin can call it. isRightFingerPrinter later
        // replaces it with a freshly obtained instance.
        fingerprintManager = FingerprintManagerCompat.from(this);
        fingerlogin = getSharedPreferences().getValue("fingerlogin", false);
        gson = new Gson();
        CurrLoginActivity = this;
        initView();
        // A new captcha bitmap is generated at start, and its code is held by the VerificationCode
        // singleton for the comparison in loginForAccount. Tapping the image regenerates both the
        // bitmap and the code.
        password_imgcode.setImageBitmap(VerificationCode.getInstance().createBitmap());
        System.out.println("验证码：" + VerificationCode.getInstance().getCode());

        password_imgcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                password_imgcode.setImageBitmap(VerificationCode.getInstance().createBitmap());
                System.out.println("验证码：" + VerificationCode.getInstance().getCode());
            }
        });

        // With fingerprint login on, a non-cancelable dialog built from finger_layout is shown,
        // and its cancel text closes it and stops any running authentication. Because alertDialog
        // is now set, onResume only shows it again instead of building a second one.
        if (fingerlogin) {
            AlertDialog.Builder listDia = new AlertDialog.Builder(this);
            alertDialog = listDia.create();
            alertDialog.show();
            alertDialog.setCancelable(false);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.finger_layout);
            TextView cancle = (TextView) window.findViewById(R.id.cancle);
            cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    if (cancellationSignal != null) {
                        cancellationSignal.cancel();
                        cancellationSignal = null;
                    }
                }
            });

        }

    }

    private void initHandler() {
        // Receives results from MyAuthCallback, which is constructed with this handler. The
        // handler is created on the UI thread, so its messages are handled there and may safely
        // touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("LoginActivity", "cancellationSignal.cancel()=============<<<<<<<<<<<<<<<<<");
                super.handleMessage(msg);
                Log.e("mainActivity", "msg: " + msg.what + " ,arg1: " + msg.arg1);
                switch (msg.what) {
                    // A matched fingerprint stands in for the password. The account cached by
                    // changeFingerLogin is saved as "Users" and "CurrentUser" and marked with
                    // login type 1. Its eid is then written to sp, "login" is set to "true" and
                    // "subscriptions" is cleared before the main screen opens. The failure counter
                    // is reset, just as after a password login.
                    case Constant.MSG_AUTH_SUCCESS:

                        if (alertDialog != null)
                            alertDialog.cancel();
                        SaaSApplication.logincount = 0;
                        getSharedPreferences().setObject("Users", loginMobileResponseDto);
                        getSharedPreferences().setObject("CurrentUser", userDto);
                        UserDto currentUserDto = userDto;
                        currentUserDto.getImg();
                        Log.i("test", "............" + currentUserDto.getImg());
                        currentUserDto.setLogintype(1);
                        setCurrent(currentUserDto);
                        editor = sp.edit();
                        editor.putInt("id", currentUserDto.getEid());

                        getSharedPreferences().setValue("login", "true");
                        editor.commit();
                        getSharedPreferences().setObject("subscriptions", null);
                        goMainActivity();
                        break;
                    // A non-matching finger only shows a toast. Authentication is not restarted
                    // here; the same callback and signal stay in place.
                    case Constant.MSG_AUTH_FAILED:
                        Toast.makeText(LoginActivity.this, "请重新输入指纹", Toast.LENGTH_LONG).show();
                        break;
                }

            }
        };
    }

    /**
     * The callback is built only when the device has a fingerprint sensor and at least one
     * enrolled finger. Otherwise myAuthCallback keeps its previous value, and if nothing is
     * enrolled a toast asks the user to enrol.
     */
    private void isRightFingerPrinter() {

        fingerprintManager = FingerprintManagerCompat.from(this);

        if (fingerprintManager.isHardwareDetected()) {
            if (!(fingerprintManager.hasEnrolledFingerprints())) {
                Toast.makeText(this, "请录入指纹", Toast.LENGTH_LONG).show();
            } else {
                try {
                    myAuthCallback = new MyAuthCallback(handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Treats the stored effecttime as the end of the session and tests it one day ahead. If
     * effecttime is 12:00 tomorrow and the check runs at 13:00 today, the shifted time is 13:00
     * tomorrow, which is after the end, so the user is logged out. At 11:00 today the shifted time
     * is 11:00 tomorrow, not after the end, so the main screen opens.
     */
    private void CheckExpires() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, 1);
        now = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date expirs = null;
        // Only values that are non-empty and begin with "20" are parsed. Anything else, or a parse
        // error, leaves expirs null, which falls into the logout branch.
        if (!TextUtils.isEmpty(getCurrent().getEffecttime()) && getCurrent().getEffecttime().startsWith("20")) {
            Log.i("test", "...getCurrent().getEffecttime()....." + getCurrent().getEffecttime());
            try {
                expirs = sdf.parse(getCurrent().getEffecttime());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (expirs != null && !now.after(expirs)) {
            goMainActivity();
        } else {
            Toast.makeText(LoginActivity.this, "登录超过90天，请重新登录", Toast.LENGTH_LONG).show();
            logout();
            // views are not yet bound when this runs from onCreate
            if (rl_fingerlogin != null && ll_zhanghaologin != null) {
                rl_fingerlogin.setVisibility(View.GONE);
                ll_zhanghaologin.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the saved current user, account list, app value and contacts, and resets the group
     * offline reminder map and the receive flag in SaaSApplication. It then starts a fresh
     * LoginActivity and finishes this one.
     */
    private void logout() {
        getSharedPreferences().setObject("CurrentUser", null);
        getSharedPreferences().setObject("Users", null);
        getSharedPreferences().setValue("UserApp", "");
        getSharedPreferences().setObject("Linkmen", null);
        SaaSApplication.setGroupOfflineMessageRemindlist(new HashMap<>());
        SaaSApplication.breadyReceive = false;
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Push library lifecycle hook, paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);

        // Re-read on each resume so a change made in settings takes effect when the user comes
        // back to this screen.
        fingerlogin = getSharedPreferences().getValue("fingerlogin", false);
        if (fingerlogin) {
            if (alertDialog == null) {
                AlertDialog.Builder listDia = new AlertDialog.Builder(this);
                alertDialog = listDia.create();

                alertDialog.show();

                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.finger_layout);
                TextView cancle = (TextView) window.findViewById(R.id.cancle);
                cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        cancellationSignal.cancel();
                        cancellationSignal = null;
                    }
                });
                alertDialog.setCancelable(false);
            } else {
                alertDialog.show();
            }

            // Restarts authentication on every resume, because onPause canceled and dropped the
            // previous signal.
            changeFingerLogin();

        } else {
            rl_fingerlogin.setVisibility(View.GONE);
            ll_zhanghaologin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches to the fingerprint panel and loads the account that the last successful password
     * login cached under "FingerCurrentUserr" and "FingerUser". The avatar loads asynchronously,
     * using a local cache path named by the MD5 of the image URL. The handler must be created
     * before isRightFingerPrinter runs, because the callback receives the handler when it is
     * built.
     */
    private void changeFingerLogin() {
        rl_fingerlogin.setVisibility(View.VISIBLE);
        ll_zhanghaologin.setVisibility(View.GONE);
        userDto = getSharedPreferences().getObject("FingerCurrentUserr", UserDto.class);
        loginMobileResponseDto = getSharedPreferences()
                .getObject("FingerUser", LoginMobileResponseDto.class);
        if (userDto != null) {
            if (userDto.getImg() != null) {
                AsynImageLoader2 loader = new AsynImageLoader2();
                String fileName = MD5Util.MD5(userDto.getImg());
                String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                loader.showImageAsyn2(LoginActivity.this, image_user, localpath, userDto.getImg(), R.drawable.icon_loading);
            }
            fingeruser.setText("账号 " + userDto.getName());
        }
        initHandler();
        isRightFingerPrinter();
        // Authentication starts only when fingerprints are enrolled. Errors while building the
        // crypto object or starting the scan are printed, and the user is left on the dialog.
        if (fingerprintManager.hasEnrolledFingerprints()) {

            try {
                CryptoObjectHelper cryptoObjectHelper = new CryptoObjectHelper();
                if (cancellationSignal == null) {
                    cancellationSignal = new CancellationSignal();
                }
                fingerprintManager.authenticate(cryptoObjectHelper.buildCryptoObject(), 0, cancellationSignal, myAuthCallback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(this);

        // Stops a running fingerprint scan when the screen leaves the foreground. The field is
        // cleared so the next resume creates a new signal.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Starts Main2Activity without finishing this activity, so the login screen stays on the back
     * stack.
     */
    private void goMainActivity() {
        startActivity(new Intent(LoginActivity.this, Main2Activity.class));
    }

    /**
     * Binds the views, restores the remembered username and password from sp, and wires the click
     * and focus listeners. It must run after setContentView in onCreate.
     */
    private void initView() {
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        name = sp.getString("name", "");
        passWord = sp.getString("password", "");

        username = (EditText) findViewById(R.id.activity_login_username);
        iv_username = (ImageView) findViewById(R.id.iv_username);
        image_user = (ImageView) findViewById(R.id.image_user);

        password = (EditText) findViewById(R.id.activity_login_password);
        iv_password = (ImageView) findViewById(R.id.iv_password);
        fingeruser = (TextView) findViewById(R.id.name);
        password_imgcode = (ImageView) findViewById(R.id.forgetpassword_imgcode);
        finger_login = (TextView) findViewById(R.id.finger_login);
        changefinger = (TextView) findViewById(R.id.changefinger);
        changefinger.setOnClickListener(this);
        finger_login.setOnClickListener(this);


        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        // logincount lives in SaaSApplication, so after two counted failures the captcha row stays
        // visible even when this activity is recreated.
        if (SaaSApplication.logincount >= 2) {
            rl_code.setVisibility(View.VISIBLE);
        } else {
            rl_code.setVisibility(View.GONE);
        }

        // Both stored strings default to empty when nothing was saved, so the fields then start
        // blank.
        username.setText("" + name);
        password.setText("" + passWord);

        rl_fingerlogin = (RelativeLayout) findViewById(R.id.rl_fingerlogin);
        ll_zhanghaologin = (LinearLayout) findViewById(R.id.ll_zhanghaologin);

        // Sets the initial panel from the flag read in onCreate; onResume and changeFingerLogin
        // may switch it again.
        if (fingerlogin) {
            rl_fingerlogin.setVisibility(View.VISIBLE);
            ll_zhanghaologin.setVisibility(View.GONE);
        } else {
            rl_fingerlogin.setVisibility(View.GONE);
            ll_zhanghaologin.setVisibility(View.VISIBLE);
        }
        btnLogin = (Button) findViewById(R.id.activity_login_loginAction);
        forgetPassword = (Button) findViewById(R.id.activity_login_forgetPassword);
        register = (Button) findViewById(R.id.activity_login_register);
        mobile = (Button) findViewById(R.id.activity_login_mobile);
        login_back = (LinearLayout) findViewById(R.id.login_back);
        password_code = (EditText) findViewById(R.id.forgetpassword_code);
        view3 = (ImageView) findViewById(R.id.view3);
        changeuser = (TextView) findViewById(R.id.changeuser);
        changeuser.setOnClickListener(this);

        login_back.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        register.setOnClickListener(this);
        mobile.setOnClickListener(this);

        // The focus listeners below only change colours. The mobile button's text and the
        // underline views beside the username, password and captcha fields turn blue on focus and
        // grey on blur.
        mobile.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mobile.setTextColor(Color.WHITE);
                } else {
                    mobile.setTextColor(Color.parseColor("#c7c7cd"));
                }

            }
        });

        username.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_username.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {
                    iv_username.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }

            }
        });
        password.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_password.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {
                    iv_password.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }

            }
        });
        password_code.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    view3.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {
                    view3.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reopens the fingerprint dialog and starts another scan with the callback built in
            // changeFingerLogin. A new signal is created if the previous one was canceled.
            case R.id.finger_login:
                alertDialog.show();

                try {
                    CryptoObjectHelper cryptoObjectHelper = new CryptoObjectHelper();
                    if (cancellationSignal == null) {
                        cancellationSignal = new CancellationSignal();
                    }
                    fingerprintManager.authenticate(cryptoObjectHelper.buildCryptoObject(), 0, cancellationSignal, myAuthCallback, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Only swaps the panels so the user can type another account's credentials.
            // Fingerprint authentication that is already running is not canceled here.
            case R.id.changeuser:
                rl_fingerlogin.setVisibility(View.GONE);
                ll_zhanghaologin.setVisibility(View.VISIBLE);
                break;
            // finish closes this screen and returns to whatever activity lies below it.
            case R.id.login_back:
                finish();
                break;
            // Remember runs first, so the typed username is saved even if the login then fails.
            case R.id.activity_login_loginAction:
                Remember();
                loginForAccount(username.getText().toString(),
                        password.getText().toString());

                break;
            case R.id.activity_login_register:
                startActivity(new Intent(this, PreRegisterActivity.class));
                break;
            case R.id.activity_login_forgetPassword:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_login_mobile:

                Intent intents = new Intent(this, MobileLoginActivity.class);
                startActivity(intents);
                break;
            // Builds the dialog if needed and restarts fingerprint authentication, the same steps
            // onResume performs. With the flag off, it only shows a toast pointing to settings.
            case R.id.changefinger:


                if (fingerlogin) {
                    if (alertDialog == null) {
                        AlertDialog.Builder listDia = new AlertDialog.Builder(this);
                        alertDialog = listDia.create();

                        alertDialog.show();

                        Window window = alertDialog.getWindow();
                        window.setContentView(R.layout.finger_layout);
                        TextView cancle = (TextView) window.findViewById(R.id.cancle);
                        cancle.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                                cancellationSignal.cancel();
                                cancellationSignal = null;
                            }
                        });
                        alertDialog.setCancelable(false);
                    } else {
                        alertDialog.show();
                    }

                    changeFingerLogin();

                } else {
                    Toast.makeText(LoginActivity.this, "您未开启指纹登陆，请登录后在设置页面开启指纹登陆。", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the typed username in sp and deletes the "password" key from that file. The change is
     * committed synchronously, before the login request is sent.
     */
    public void Remember() {
        editor = sp.edit();
        editor.putString("name", username.getText().toString());
        editor.remove("password");
        editor.commit();
    }

    /**
     * Checks that the username and password are not empty. Once two counted failures have
     * occurred, it also requires the captcha, ignoring case, so an entered "ab3D" passes for the
     * code "aB3d". Only after these checks does it show the loading indicator and send the
     * request.
     */
    private void loginForAccount(final String username, final String passwod) {
        if (TextUtils.isEmpty(username)) {
            T.showShort(this, "用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(passwod)) {
            T.showShort(this, "用户密码不能为空");
            return;
        }
        Date now = new Date();
        Calendar calender = Calendar.getInstance();
        calender.setTime(now);
        calender.add(Calendar.MINUTE, -10);
        calender.getTime();

        if (SaaSApplication.logincount >= 2) {
            rl_code.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(password_code.getText())) {
                T.showShort(this, "验证码不能为空");
                return;
            }
            if (!(password_code.getText().toString().toLowerCase()).equals(VerificationCode.getInstance().getCode().toLowerCase())) {
                T.showShort(this, "验证码不正确");
                return;
            }
        }


        T.showLoading(this, "正在登录...");
        LoginRequestDto dto = new LoginRequestDto();
        dto.setPassword(passwod);
        dto.setUsername(username);
        // A fresh captcha is drawn before each request, so after a failed attempt the user must
        // type the new code rather than the one just used.
        password_imgcode.setImageBitmap(VerificationCode.getInstance().createBitmap());
        SaaSClient.login(this, dto, new HttpResponseHandler<LoginMobileResponseDto>() {
            @Override
            public void onSuccess(LoginMobileResponseDto result) {

                T.hideLoading();


                // Success is decided by the response's own flag rather than the transport result.
                // The first element of getUsers() is treated as the account that logged in.
                if (result.isSuccess()) {

                    // An account flagged as a first login is not signed in. The dialog only lets
                    // the user close it or copy a fixed address to the clipboard, and nothing is
                    // stored.
                    if (result.getUsers()[0].getIsFirstLogin() == 1) {
                        AlertDialog.Builder listDia = new AlertDialog.Builder(LoginActivity.this);
                        final AlertDialog alertDialog = listDia.create();

                        alertDialog.show();

                        final Window window = alertDialog.getWindow();
                        window.setContentView(R.layout.alertcopy);
                        alertDialog.setCancelable(false);
                        final Button sure = (Button) window.findViewById(R.id.sure);
                        Button copy = (Button) window.findViewById(R.id.copy);
                        sure.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                        copy.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText("https://saas.example");
                                alertDialog.cancel();
                            }
                        });


                    } else {
                        // Saves the response and the user twice: once as the current session and
                        // once as the fingerprint cache that changeFingerLogin reads later. It
                        // also resets the failure counter.
                        SaaSApplication.logincount = 0;
                        UserDto user = result.getUsers()[0];
                        getSharedPreferences().setObject("Users", result);
                        getSharedPreferences().setObject("CurrentUser", user);
                        getSharedPreferences().setObject("FingerUser", result);
                        getSharedPreferences().setObject("FingerCurrentUserr", user);
                        UserDto currentUserDto = user;
                        currentUserDto.getImg();
                        Log.i("test", "............" + currentUserDto.getImg());
                        getSharedPreferences().setValue("filepath", "");
                        currentUserDto.setLogintype(1);
                        setCurrent(currentUserDto);
                        editor = sp.edit();
                        editor.putInt("id", currentUserDto.getEid());
                        // For role 4 or a link admin, the app-level "password" value is set to
                        // empty; for every other user, the typed password is stored there.
                        if (currentUserDto.getRole() == 4 || currentUserDto.islinkadmin()) {
                            getSharedPreferences().setValue("password", "");
                        } else {
                            getSharedPreferences().setValue("password", passwod);
                        }
                        getSharedPreferences().setValue("login", "true");
                        editor.commit();
                        getSharedPreferences().setObject("subscriptions", null);

                        // Navigation happens inside checkpassword, after the password's strength
                        // has been recorded.
                        checkpassword(passwod);
                    }
                } else {

                    // Failed attempts are tracked per username in a JSON list under
                    // "PasswordErrorTimeDtos". The loop stops at the first entry whose username
                    // matches the one that was sent.
                    dataString = getSharedPreferences().getValue("PasswordErrorTimeDtos", "");
                    PasswordErrorTimeResponseDto response = gson.fromJson(
                            dataString, PasswordErrorTimeResponseDto.class);

                    PasswordErrorTimeDto pErrorTimeDto = null;
                    if (response != null) {
                        for (PasswordErrorTimeDto p : response
                                .getPasswordErrorTimeDto()) {

                            if (p.getUsername().equals(dto.getUsername())) {
                                pErrorTimeDto = p;
                                break;
                            }

                        }
                    }
                    String newDataString;
                    Date now = new Date();
                    // A run of failures expires after ten minutes without a failure. If the last
                    // failure was at 10:00 and a new one comes at 10:15, the cutoff is 10:05 and
                    // modified is before it, so the count restarts at 1 and created becomes now.
                    // At 10:08 the cutoff is 9:58, so the count goes up by one instead.
                    if (pErrorTimeDto != null) {
                        int errortime = pErrorTimeDto.getErrortime() + 1;
                        Calendar calender = Calendar.getInstance();
                        calender.setTime(now);
                        calender.add(Calendar.MINUTE, -10);
                        Date expiretime = calender.getTime();
                        if (pErrorTimeDto.getModified().before(expiretime)) {
                            errortime = 1;
                            pErrorTimeDto.setCreated(now);
                        }
                        pErrorTimeDto.setErrortime(errortime);
                        pErrorTimeDto.setModified(now);

                        newDataString = gson.toJson(response);
                        getSharedPreferences().setValue("PasswordErrorTimeDtos", newDataString);
                    } else {
                        PasswordErrorTimeDto errorTimeDbBean = new PasswordErrorTimeDto();
                        errorTimeDbBean.setUsername(dto.getUsername());
                        errorTimeDbBean.setErrortime(1);
                        errorTimeDbBean.setCreated(now);
                        errorTimeDbBean.setModified(now);
                        List<PasswordErrorTimeDto> dtos = new ArrayList<PasswordErrorTimeDto>();
                        dtos.add(errorTimeDbBean);
                        PasswordErrorTimeResponseDto response1 = new PasswordErrorTimeResponseDto();
                        response1.setPasswordErrorTimeDto(dtos);
                        newDataString = gson.toJson(response1);
                        getSharedPreferences().setValue("PasswordErrorTimeDtos", newDataString);
                    }
                    // Only an error text containing the specific wrong-credentials message raises
                    // logincount. When it reaches two, the captcha row is shown and
                    // loginForAccount starts requiring the code.
                    T.showLong(LoginActivity.this, "用户登录失败：" + result.getError());
                    if (result.getError().contains("用户名或者密码错误")) {
                        SaaSApplication.logincount = SaaSApplication.logincount + 1;
                        if (SaaSApplication.logincount >= 2) {
                            rl_code.setVisibility(View.VISIBLE);
                        }


                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                if (code == SharedPreferencesConstant.NoNetworkStatusCode)
                    T.showLong(LoginActivity.this.getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                else
                    T.showLong(LoginActivity.this.getApplicationContext(), "系统繁忙，请稍后再试...");
            }
        });
    }

    /**
     * Marks the password weak when any PublicUtils check fails, passing checkpassword2 the current
     * user's name and a pattern matching CJK ideographs. It stores the result in
     * SaaSApplication.mima before opening the main screen.
     */
    public void checkpassword(String pwd) {
        boolean b = true;
        if (PublicUtils.checkPassword(pwd) < 1) {
            b = false;
        }
        String regEx = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        if (PublicUtils.checkPassword(pwd) < 1) {
            b = false;
        }
        if (!PublicUtils.checkpassword2(pat, getCurrent().getUsername(), pwd))
            b = false;
        if (!PublicUtils.checkpassword3(pwd))
            b = false;
        if (!PublicUtils.checkpassword4(pwd))
            b = false;
        if (!PublicUtils.checkpassword5(pwd))
            b = false;

        // When the username contains no CJK ideograph, its reverse is also forbidden inside the
        // password, ignoring case. For "alice" the reverse is "ecila", so a password of "Ecila123"
        // is marked weak.
        boolean flag = false;
        Matcher matcher = pat.matcher(getCurrent().getUsername());
        if (matcher.find()) {
            flag = true;
        }
        if (!flag) {
            char[] charArray = getCurrent().getUsername().toCharArray();
            String newname = "";
            for (int i = charArray.length - 1; i >= 0; i--) {
                newname += charArray[i];
            }
            if (pwd.toUpperCase().contains(newname.toUpperCase())) {
                b = false;
            }
        }
        // Both branches below start Main2Activity, so the strength result reaches later screens
        // only through SaaSApplication.mima.
        SaaSApplication.mima = b;
        if (b == false && !TextUtils.isEmpty(pwd)) {
            startActivity(new Intent(LoginActivity.this, Main2Activity.class));
        } else
            goMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
