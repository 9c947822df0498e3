/*
 * Lets the logged-in user change their password. sure() runs a chain of local checks on the three
 * password fields and, only if every check passes, sends a PasswordRequestDto through
 * SaaSClient.ResetPassword. The current user is read lazily from shared preferences by
 * getCurrent(). The mobile number shown and the username used in the checks come from a local
 * UserDbBean row, which init() reads directly or, when it is missing, after an incremental contact
 * sync. When the activity is started with the "revise" extra, leaving by back or the title button
 * goes through tuichu(), which clears saved login state; if a push key is stored, it clears that
 * state only after the server confirms the key was removed.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.PasswordRequestDto;
import com.zalletia.saas.remote.dtos.ResetPassword;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResponseDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResquestDto;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.LineEditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 *
 */
public class AlertPasswordActivity extends Activity {
    private SharedPreferencesUtils sharedPreferencesUtils;
    private UserDto current;
    private Button head_TitleBackBtn;
    private LinearLayout show_xiugai;
    //匹配中文字符
    private String regEx = "[\u4e00-\u9fa5]";
    /**
     * Compiled once; sure() passes it to checkpassword2 and also uses it to decide whether the
     * reversed-username rule applies.
     */
    private Pattern pat = Pattern.compile(regEx);
    private Button action_copy;
    /**
     * Comes from the launching intent's "revise" extra, default false; tuichu() does nothing
     * unless it is true.
     */
    private boolean revise;
    /**
     * Guards against a second ResetPassword request while one is pending: it is cleared just
     * before sending, set back on every response or failure, and reset in onResume.
     */
    private boolean click = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alertpassword);
        show_xiugai = (LinearLayout) findViewById(R.id.show_xiugai);
        action_copy = (Button) findViewById(R.id.action_copy);
        revise = getIntent().getBooleanExtra("revise", false);

        head_TitleBackBtn = (Button) findViewById(R.id.head_TitleBackBtn);
        click = true;
        action_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts a fixed address string on the clipboard through the legacy android.text
                // ClipboardManager, then confirms with a toast.
                String url = "https://portal.example";
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(url);
                Toast.makeText(AlertPasswordActivity.this, "复制成功", Toast.LENGTH_LONG).show();
            }
        });
        // init() calls getCurrent(), so the stored CurrentUser is loaded and cached from here on.
        init();
        // Set false here and back to true in onDestroy, so it stays false for this activity's
        // lifetime.
        SaaSApplication.tiao = false;
        // The change panel is made visible only when the user's role is not 4 and the user is not
        // a link admin; otherwise it keeps the visibility set in the layout.
        if (getCurrent().getRole() == 4 || (getCurrent().islinkadmin() == true)) {
        } else {
            show_xiugai.setVisibility(View.VISIBLE);
        }

        head_TitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tuichu() runs before finish(), but its network callback may arrive after the
                // activity has finished.
                tuichu();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        click = true;
    }

    UserDbBean user;
    LineEditText oldpassword, newpassword, repassword;
    TextView tel;

    /**
     * Binds the three password fields and the phone label, then fills the label from the local
     * user table keyed by "userid".
     */
    private void init() {
        oldpassword = (LineEditText) findViewById(R.id.oldpassword);
        newpassword = (LineEditText) findViewById(R.id.newpassword);
        repassword = (LineEditText) findViewById(R.id.repassword);
        tel = (TextView) findViewById(R.id.tel);

        DbHelper<UserDbBean> userDbBean = new DbHelper<>();
        user = userDbBean.queryOne(AlertPasswordActivity.this, UserDbBean.class, "userid", getCurrent().getUserid());
        if (user != null) {
            tel.setText(user.getMobile());
        } else {
            // With no local row, a sync is started, and tel and user stay empty until it succeeds.
            GetEnterpriseUsers();
        }

    }

    /**
     * Sync failures are ignored, so tel stays empty and user stays null.
     */
    private void GetEnterpriseUsers() {
        LoadLinkmanIncrement.GetEnterpriseUsersIncrement(this, true, new LoadIncrementCallBack() {
            @Override
            public void onTreatedSuccess() {
                DbHelper<UserDbBean> userDbBean = new DbHelper<>();
                // Repeats the same local lookup as init(), now against the freshly synced table.
                user = userDbBean.queryOne(AlertPasswordActivity.this, UserDbBean.class, "userid", getCurrent().getUserid());
                if (user != null) {
                    tel.setText(user.getMobile());
                }
            }

            @Override
            public void onSynFailure(int code, String msg) {

            }

            @Override
            public void onTreatedFailure(Exception e) {

            }
        });

    }

    /**
     * Acts as a layout click handler. Checks run in a fixed order and the first failure reports
     * its message and stops: empty fields, strength score, username rules, keyboard, consecutive
     * and repeated runs, reversed username, then confirmation and reuse of the old password.
     */
    public void sure(View view) {
        if (oldpassword.getText().toString().equals("")) {
            T.showLong(this, "原始密码不能为空");
        } else if (newpassword.getText().toString().equals("")) {
            T.showLong(this, "新密码不能为空");
        } else if (PublicUtils.checkPassword(newpassword.getText().toString()) < 1) {
            T.showLong(this, "密码须为8-20位，且包含大小字母、数字、特殊字符中的3种或以上");
        } else {
            final String pwd = newpassword.getText().toString();  //当前输入密码
            getCurrent();
            // user comes from the local table loaded in init(); it is null until that lookup or
            // the sync callback has succeeded, and until then the logged-in user's name is used.
            String username = user != null ? user.getUsername() : getCurrent().getUsername();
            if (!PublicUtils.checkpassword2(pat, username, pwd)) {
                T.showLong(this, "密码不能包含用户名的完整字符串或用户名的大小写变位");
            } else if (!PublicUtils.checkpassword3(pwd)) {
                T.showLong(this, "密码不能包含3位以上（含3位）键盘排序密码");
            } else if (!PublicUtils.checkpassword4(pwd)) {
                T.showLong(this, "密码不能包含3位以上（含三位）连续字母、数字、特殊字符");
            } else if (!PublicUtils.checkpassword5(pwd)) {
                T.showLong(this, "密码不能包含3位以上（含三位）重复字母、数字、特殊字符");
            } else {
                boolean flag2 = false;  //用户名是否包含中文
                // The reversal rule is skipped when the username contains any character matched by
                // pat.
                Matcher matcher2 = pat.matcher(username);
                if (matcher2.find()) {
                    flag2 = true;
                }
                if (!flag2) {
                    char chars[] = username.toCharArray();
                    String stringByte = "";
                    // Walks the username backwards to build its reversal. For example, "Alice"
                    // gives "ecilA", so "xxECILA9!" is rejected because the upper-cased password
                    // contains "ECILA". An empty username gives an empty reversal, which every
                    // password contains.
                    for (int i = chars.length - 1; i >= 0; i--) {
                        char st = chars[i];
                        stringByte = stringByte + st;
                    }

                    if (pwd.toUpperCase().contains(stringByte.toUpperCase())) {
                        T.showLong(this, "密码不能为用户名的反序");
                        return;
                    }


                }


                // These checks come after the strength rules, so a mismatch is reported only once
                // the new password itself passes.
                if (repassword.getText().toString().equals("")) {
                    T.showLong(this, "确认密码不能为空");
                } else if (!newpassword.getText().toString().equals(repassword.getText().toString())) {
                    T.showLong(this, "两次密码不一致");
                } else if (oldpassword.getText().toString().equals(repassword.getText().toString())) {
                    T.showLong(this, "新密码不能与原密码一致");
                } else {
                    PasswordRequestDto passwordRequestDto = new PasswordRequestDto();
                    passwordRequestDto.setUserid(getCurrent().getUserid());
                    passwordRequestDto.setOldpassword(oldpassword.getText().toString());
                    // The confirmation field is sent, which is identical to newpassword after the
                    // checks above.
                    passwordRequestDto.setNewpassword(repassword.getText().toString());


                    if (click) {
                        click = false;
                        SaaSClient.ResetPassword(this, passwordRequestDto, new HttpResponseHandler<ResetPassword>() {
                            @Override
                            public void onSuccess(ResetPassword result) {
                                // A true result re-enables click, sets SaaSApplication.mima, opens
                                // Main2Activity and finishes. A false result shows the server's
                                // errmsg and keeps the screen open.
                                if (result.getResult()) {
                                    click = true;

                                    getSharedPreferences().setValue("password", pwd);
                                    SaaSApplication.mima = true;
                                    Log.i("test", "...........修改密码成功");
                                    getSharedPreferences().setValue("password", "");
                                    Toast.makeText(AlertPasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(AlertPasswordActivity.this, Main2Activity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    click = true;
                                    Toast.makeText(AlertPasswordActivity.this, "" + result.getErrmsg(), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String content) {
                                // click is reset before the base handler's own failure handling
                                // runs.
                                click = true;
                                super.onFailure(statusCode, content);
                            }
                        });

                    }
                }
            }
        }

    }


    /**
     * Reads "CurrentUser" from preferences on first use and caches it in current; later calls
     * return the cached object.
     */
    protected UserDto getCurrent() {
        if (current == null)
            current = getSharedPreferences().getObject("CurrentUser", UserDto.class);
        return current;
    }

    /**
     * Updates the cache and the stored copy together, so later getCurrent() calls agree with
     * preferences.
     */
    protected void setCurrent(UserDto currentUser) {
        current = currentUser;
        getSharedPreferences().setObject("CurrentUser", currentUser);
    }


    /**
     * Creates one SharedPreferencesUtils per activity on first use.
     */
    protected synchronized SharedPreferencesUtils getSharedPreferences() {
        if (sharedPreferencesUtils == null)
            sharedPreferencesUtils = new SharedPreferencesUtils(this);
        return sharedPreferencesUtils;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first; tuichu() then runs its logout steps.
        tuichu();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only when revise is set: if a push key is stored, it is unregistered with the server and
     * logout() runs only on a true result; with no key, logout() runs directly.
     */
    private void tuichu() {
        if (revise) {
            //注销推送
            String pushkey = getSharedPreferences().getValue("Pushkey", "");
            if (!TextUtils.isEmpty(pushkey)) {
                UserRemovepushResquestDto userremovepushresquestdto = new UserRemovepushResquestDto();
                userremovepushresquestdto.setUserid(getCurrent().getUserid());
                userremovepushresquestdto.setPushkey(pushkey);
                userremovepushresquestdto.setClienttype(1);

                SaaSClient.RemovePush(this, userremovepushresquestdto, new HttpResponseHandler<UserRemovepushResponseDto>() {
                    @Override
                    public void onSuccess(UserRemovepushResponseDto result) {
                        T.hideLoading();
                        // On a false result or on failure, the stored login data is left in place.
                        if (result.isResult()) {
                            logout();
                        } else {
                            T.hideLoading();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        T.hideLoading();
                    }
                });

            } else {
                logout();
            }

        }
    }

    /**
     * Clears the stored user, users, app and linkmen entries, empties the group offline-message
     * remind list and marks data as not yet received. The in-memory current field is left as it
     * was.
     */
    private void logout() {
        getSharedPreferences().setObject("CurrentUser", null);
        getSharedPreferences().setObject("Users", null);
        getSharedPreferences().setValue("UserApp", "");
        getSharedPreferences().setObject("Linkmen", null);
        SaaSApplication.setGroupOfflineMessageRemindlist(new HashMap<>());//将群消息置空
        SaaSApplication.breadyReceive = false;//设置成未同步字段
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SaaSApplication.tiao = true;
    }
}
