/*
 * Shows the reset-password layout under a titled bar, with no input handling or network calls
 * attached here.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this,"重置密码");
        setContentView(R.layout.activity_resetpassword);
    }
}
