/*
 * Switches the stored "fingerlogin" preference on or off. The button background shows the current
 * state. Turning it off always works, but turning it on works only when the device already has
 * enrolled fingerprints, which are checked through FingerprintManagerCompat. Otherwise the user is
 * told to enroll one in system settings.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

/**
 * 指纹登录界面
 */
public class FingerActivity extends BaseActivity{
    Button button;
    private boolean fingerlogin;
    private FingerprintManagerCompat fingerprintManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "指纹登录");
        setContentView(R.layout.activity_finger);
        button=(Button)findViewById(R.id.button);
        // Defaults to off when the preference has never been saved.
        fingerlogin= getSharedPreferences().getValue("fingerlogin",false);
        fingerprintManager = FingerprintManagerCompat.from(this);



        if(fingerlogin){
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.turn));
        }else{
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.off));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored preference and the in-memory flag are changed together, so later taps
                // see the same state as the button.
                if(fingerlogin){
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.off));
                    getSharedPreferences().setValue("fingerlogin",false);
                    fingerlogin=false;
                }else{
                    //系统中已录入指纹
                    if(fingerprintManager.hasEnrolledFingerprints()){
                        getSharedPreferences().setValue("fingerlogin",true);
                        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.turn));
                        
                        fingerlogin=true;
                    }else{
                        //提示用户到系统设置中录入指纹
                        Toast.makeText(FingerActivity.this, "请到手机系统“设置”界面进行指纹设置", Toast.LENGTH_LONG).show();

                    }

                }
            }
        });
    }
}
