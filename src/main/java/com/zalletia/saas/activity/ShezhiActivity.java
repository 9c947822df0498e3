/*
 * Settings screen whose rows open notification, profile, password and fingerprint screens. Each
 * resume asks the server whether the user has a password and stores the answer in forPassword,
 * which onClick reads to choose between changing and setting one. A name change reported by
 * UserActivity is passed back to whoever opened this screen.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.ForPassword;
import com.zalletia.saas.util.CommonTitleBar;

public class ShezhiActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_xiaoxin;
    private RelativeLayout rl_person;
    private RelativeLayout rl_mima;
    private int id;
    private Intent intent;
    private Context context;
    /**
     * Stays false until a server reply says a password exists; a tap before the reply, or after a
     * failed request, uses the last stored value.
     */
    private boolean forPassword = false;
    private RelativeLayout rl_safy;
    private FingerprintManagerCompat fingerprintManager = null;
    private boolean isChangeImage;
    private boolean ischanggename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "设置");
        setContentView(R.layout.activity_shezhi);
        rl_xiaoxin = (RelativeLayout) findViewById(R.id.rl_xiaoxin);
        rl_person = (RelativeLayout) findViewById(R.id.rl_person);
        rl_mima = (RelativeLayout) findViewById(R.id.rl_mima);
        rl_safy = (RelativeLayout) findViewById(R.id.rl_safy);
        rl_safy.setOnClickListener(this);
        rl_person.setOnClickListener(this);
        rl_xiaoxin.setOnClickListener(this);
        id = getCurrent().getUserid();
        context = this;
        rl_mima.setOnClickListener(this);
        fingerprintManager = FingerprintManagerCompat.from(this);
        // The fingerprint row is hidden when the device reports no fingerprint hardware.
        if (!fingerprintManager.isHardwareDetected()) {
            rl_safy.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //请求服务器，当前用户是否设置密码
        SaaSClient.ForPassword(this, getCurrent().getUserid(), new HttpResponseHandler<ForPassword>() {

            @Override
            public void onSuccess(ForPassword result) {
                if (result.getIshas()) {
                    //已设置密码
                    Log.i("test", "...........存在密码");
                    forPassword = true;
                } else {
                    //未设置密码
                    Log.i("test", "...........设置密码");
                    forPassword = false;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_xiaoxin:
                intent = new Intent(ShezhiActivity.this,
                        XiaoxinTixingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_person:
                intent = new Intent(ShezhiActivity.this, UserActivity.class);
                // Opened for a result so a name change can be relayed in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_mima:
                if (forPassword) {
                    intent = new Intent(ShezhiActivity.this, AlertPasswordActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(ShezhiActivity.this, PasswordShezhiActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_safy:
                intent = new Intent(ShezhiActivity.this, FingerActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code only, so any child returning RESULT_OK is treated as the
        // profile screen and its data must carry extras, since getExtras is dereferenced. Other
        // codes leave this screen's result unset.
        switch (resultCode) {
            case RESULT_OK:
                ischanggename = data.getExtras().getBoolean("ischanggename");
                Intent intent = new Intent();
                intent.putExtra("ischanggename", ischanggename);
                setResult(RESULT_OK, intent);
                break;
        }
    }
}
