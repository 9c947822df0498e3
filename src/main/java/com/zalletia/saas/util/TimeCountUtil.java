/*
 * CountDownTimer that drives a verification-code button: each tick disables the button and shows
 * the seconds left, and finishing enables it again. The caller constructs it and then calls
 * start().
 */
package com.zalletia.saas.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复可用
 */
public class TimeCountUtil extends CountDownTimer {

    private final Activity mActivity;
    private final Button btn;

    /**
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 刷新间隔（毫秒）
     */
    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.btn = btn;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setEnabled(false);
        // Integer division truncates, so 59999 ms left shows 59.
        btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        // 界面已关闭时不再改按钮
        if (mActivity.isFinishing()) {
            return;
        }
        btn.setText("重新获取验证码");
        btn.setEnabled(true);
    }
}
