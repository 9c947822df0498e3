/*
 * Runs the mobile sign-up screen: the user enters a phone number, requests an SMS code, types the
 * code and a password, and submits a registration. Name, area code and email arrive as intent
 * extras and are only forwarded into the request. getMobileCode stores the server's serial number
 * as the tag of the code field, and register refuses to submit until that tag exists, so a code
 * request must succeed first. The agreement checkbox and the ll_check row keep canRegister in
 * step, and that flag decides whether the register button submits or opens a dialog. On success
 * the screen returns RESULT_OK to its caller.
 */
package com.zalletia.saas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.GetMobileCodeRequestDto;
import com.zalletia.saas.remote.dtos.MobileCodeResponseDto;
import com.zalletia.saas.remote.dtos.RegisterRequestDto;
import com.zalletia.saas.remote.dtos.RegisterResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.TimeCountUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 描述：注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Chooses the customer type and role in register: only the exact value "enterprise" switches
     * to the enterprise settings, and anything else keeps the personal defaults.
     */
    private String registerType = "person"; // "enterprise"为团队or企业注册
    private String name, areacode, email;
    private EditText mobile,  //手机号
            code,  //验证码
            password; //密码
    private ImageView iv_password, iv_tel;
    private TextView tvreturn; //返回登录按钮
    private Button btnGetCode, register; //注册按钮
    private String regEx = "[\u4e00-\u9fa5]";//正则匹配中文
    private Pattern pat = Pattern.compile(regEx);
    /**
     * Mirrors the agreement checkbox, and register submits only while it is true. It is a boxed
     * Boolean that onCreate sets to true before any click can read it.
     */
    private Boolean canRegister; //是否满足注册
    private TextView tv_agree; //saas协议
    private CheckBox saasprotocol; // 是否同意协议
    private LinearLayout ll_check;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonTitleBar.getTitleBar(this, "注册");
        setContentView(R.layout.activity_register2);
        initView();
        // Absent extras come back as null from getStringExtra and are passed to the request
        // setters as is.
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        areacode = intent.getStringExtra("areacode");
        email = intent.getStringExtra("email");
        // Starts as allowed whatever the checkbox's initial state is. The checkbox listener only
        // updates it on a later change.
        canRegister = true;
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        // Opens the agreement page in AgreeActivity, passing its address under the "url" extra.
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, AgreeActivity.class);
                intent.putExtra("url", "https://saas-portal.example/about/agreement");
                startActivity(intent);
            }
        });
    }


    private void initView() {
        iv_password = (ImageView) findViewById(R.id.iv_password);
        iv_tel = (ImageView) findViewById(R.id.iv_tel);
        btnGetCode = (Button) this.findViewById(R.id.activity_login_getcode);
        tvreturn = (TextView) this.findViewById(R.id.activity_register_return);
        mobile = (EditText) this.findViewById(R.id.activity_resgister_mobile);
        code = (EditText) this.findViewById(R.id.activity_resgister_code);
        password = (EditText) this.findViewById(R.id.activity_resgister_password);
        register = (Button) this.findViewById(R.id.activity_register_registerAction);
        saasprotocol = (CheckBox) this.findViewById(R.id.activity_resgister_chb);
        ll_check = (LinearLayout) findViewById(R.id.ll_check);
        // Keeps canRegister equal to the checkbox state on every change, whether the box itself or
        // the row handler below changes it.
        saasprotocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    canRegister = true;
                } else {
                    canRegister = false;
                }
            }
        });
        // Makes the whole row toggle the box. setChecked also fires the change listener above, so
        // both paths leave canRegister equal to the new state.
        ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saasprotocol.isChecked()) {
                    saasprotocol.setChecked(false);
                    canRegister = false;
                } else {
                    saasprotocol.setChecked(true);
                    canRegister = true;
                }
            }
        });

        // All three buttons share this activity's onClick, which dispatches by view id.
        register.setOnClickListener(this);
        tvreturn.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        // 设置获得焦点的背景色
        mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//获取焦点
                    iv_tel.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {//失去焦点
                    iv_tel.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//获取焦点
                    iv_password.setBackgroundColor(Color.parseColor("#12b7f5"));
                } else {//失去焦点
                    iv_password.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes the three buttons registered in initView. Any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.activity_login_getcode:
                // The button is disabled before the request starts so repeated taps cannot send
                // several SMS requests. Every failure path in getMobileCode enables it again,
                // while the success path hands it to the countdown.
                btnGetCode.setEnabled(false);
                getMobileCode();
                break;
            case R.id.activity_register_registerAction:
                if (canRegister) {
                    register(); //注册
                } else {
                    // Without consent a centred wrap-content dialog showing the register_point
                    // layout opens and nothing is submitted. Tapping outside it or its sure view
                    // dismisses it.
                    final Dialog dialog = new Dialog(this, R.style.custom_dialog);
                    dialog.setCanceledOnTouchOutside(true);
                    Window win = dialog.getWindow();
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.width  = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    // The window attributes are replaced before setContentView and show, so the
                    // dialog opens centred at its content size.
                    win.setAttributes(params);
                    dialog.setContentView(R.layout.register_point);
                    dialog.show();
                    TextView sure = (TextView) dialog.findViewById(R.id.sure);
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
                break;
            case R.id.activity_register_return:
                // Opens the login screen and finishes this one so it does not stay on the back
                // stack.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    /*
	 * 获取验证码
	 */
    private void getMobileCode() {
        // Validates the number locally first. Each rejection shows a message and re-enables the
        // button that onClick disabled, because no request will follow.
        if (PublicUtils.isEmpty(mobile.getText().toString())) {
            T.showShort(this, "手机号不能为空");
            btnGetCode.setEnabled(true);
        } else if (!PublicUtils.CheckMobile(mobile.getText().toString())) {
            T.showShort(this, "手机号码格式错误");
            btnGetCode.setEnabled(true);
        } else {
            GetMobileCodeRequestDto request = new GetMobileCodeRequestDto();
            request.setMobile(mobile.getText().toString());
            // The action code and the empty name are sent as fixed values for this request.
            request.setAction(13);
            request.setName("");
            SaaSClient.GetMobileCode(this, request, new HttpResponseHandler<MobileCodeResponseDto>() {

                @Override
                public void onSuccess(MobileCodeResponseDto result) {
                    T.hideLoading();
                    if (result != null && result.isSuccess()) {
                        // The serial number is kept on the code field's tag. register reads it
                        // back and sends it with the typed code, so a later successful request
                        // replaces the earlier one.
                        code.setTag(result.getSerialnumber());
                        //控制验证码不可以连续申请
                        TimeCountUtil timeCountUtil = new TimeCountUtil(RegisterActivity.this, 60000, 1000, btnGetCode);
                        // This branch does not re-enable btnGetCode itself. Instead the button is
                        // handed to TimeCountUtil, which is constructed with 60000 and 1000.
                        timeCountUtil.start();
                        T.showLong(RegisterActivity.this, "短信发送成功！");
                    } else {
                        // Falls back to a generic message when the result is null or carries no
                        // error text. Otherwise the server's error is shown.
                        String tipString = "短信发送失败，请稍后再试！";
                        if (result != null && !TextUtils.isEmpty(result.getError())) {
                            tipString = result.getError();
                        }
                        T.showLong(RegisterActivity.this, tipString);
                        btnGetCode.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    T.hideLoading();
                    // NoNetworkStatusCode separates a missing connection from any other failure,
                    // which gets a generic busy message.
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(getApplicationContext(),
                                SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                    }
                    btnGetCode.setEnabled(true);
                }
            });
        }
    }

    /**
     * 注册
     */


    private void register() {
        // All inputs are read once up front. A missing tag on the code field means no SMS code was
        // successfully requested; it becomes an empty serial number, which is rejected below.
        String mobileString = mobile.getText().toString();
        String pwd = password.getText().toString();
        String checkcodeString = code.getText().toString();
        String serialnumber = code.getTag() == null ? "" : code.getTag().toString();
        // The checks run in a fixed order and stop at the first failure, so the user sees one
        // message at a time: phone empty, phone format, code empty, serial missing, password
        // empty, then the password rules.
        if (PublicUtils.isEmpty(mobileString)) {
            T.showShort(this, "手机号码不能为空");
            return;
        }
        if (!PublicUtils.CheckMobile(mobileString)) {
            T.showShort(this, "手机号码格式不正确");
            return;
        }
        if (PublicUtils.isEmpty(checkcodeString)) {
            T.showShort(this, "验证码不能为空");
            return;
        }
        if (PublicUtils.isEmpty(serialnumber)) {
            T.showShort(this, "请先获取验证码");
            return;
        }
        if (PublicUtils.isEmpty(pwd)) {
            T.showShort(this, "密码不能为空");
            return;
        }
        // 校验密码复杂度
        if (PublicUtils.checkPassword(pwd) < 1) {
            T.showLong(this, "密码须为8-20位，且包含大小字母、数字、特殊字符中的3种或以上");
            return;
        }

        // Each of the remaining three checks returns false to reject, covering keyboard sequences,
        // consecutive runs and repeated characters as their messages state.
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

        // Personal registration is the default: customer type 1 and the personal admin role, with
        // the name used as alias and customer name. The enterprise branch changes only the type
        // and role and sets the same customer name again.
        RegisterRequestDto dto = new RegisterRequestDto();
        dto.setName(name);
        dto.setUserAlias(name);
        dto.setUserRole("个人管理员");
        dto.setRegisterSource(0);
        dto.setCustType(1);
        dto.setCustName(name);
        if (registerType.equals("enterprise")) {
            dto.setCustType(2);
            dto.setCustName(name);
            dto.setUserRole("企业管理员");
        }
        dto.setMobilePhone(mobileString);
        dto.setEmail(email);
        dto.setAreaCode(areacode);
        dto.setEntpriseType("");

        // The creation time is the device's local time formatted as a 14-digit string of year,
        // month, day, hour, minute and second with no separators.
        Date now = new Date();
        DateFormat dft = new SimpleDateFormat("yyyyMMddHHmmss");
        String createTime = dft.format(now);
        dto.setCreateTime(createTime);
        dto.setScale(0);
        dto.setRegId("");
        dto.setCorpId("");
        // The typed password is replaced by the result of PublicUtils.sha256 before it is put into
        // the request.
        pwd = PublicUtils.sha256(pwd);
        dto.setPassword(pwd);
        dto.setCode(checkcodeString);
        dto.setSerialnumber(serialnumber);
        // The loading indicator shown here is hidden as the first step of both callbacks.
        T.showLoading(this, "正在注册...");
        //调客户注册接口
        SaaSClient.Register(this, dto,
                new HttpResponseHandler<RegisterResponseDto>() {
                    @Override
                    public void onSuccess(RegisterResponseDto result) {
                        T.hideLoading();
                        // On success the screen finishes with RESULT_OK and an empty intent, so
                        // the caller learns only that registration succeeded. On a server-side
                        // rejection the screen stays open and shows the server's message.
                        if (result.isSuccess()) {
                            T.showLong(
                                    RegisterActivity.this,
                                    "注册成功，请使用用户名或手机号登录");
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            T.hideLoading();
                            String error = result.getMsg();
                            T.showLong(RegisterActivity.this,
                                    "客户注册失败：" + error);
                        }
                    }
                    @Override
                    public void onFailure(int code, String error) {
                        T.hideLoading();
                        if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                            T.showLong(getApplicationContext(),
                                    SharedPreferencesConstant.NoNetworkMessage);
                        } else {
                            T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                        }
                    }
                });
    }
}
