/*
 * Maps system broadcasts to application actions. Reboot and shutdown both remove push through
 * PushUtil. Screen off takes the application's wake lock and unlock releases it. A connectivity
 * change runs the application's network check. Screen on is only logged, and any other action is
 * ignored.
 */
package com.zalletia.saas.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.PushUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.SharedPreferencesUtils;

/**
 * 广播
 */
public class SaaSBroadcastReceiver extends BroadcastReceiver {

    protected static final String TAG = "BaseActivity";
    private String action = null;

    private UserDto current;
    private SharedPreferencesUtils sharedPreferencesUtils;

    @Override
    public void onReceive(Context context, Intent intent) {

        // 获得广播来的动作
        action = intent.getAction();

        switch (action) {
            case Intent.ACTION_REBOOT:
                L.d(TAG, "onReceive=>重启设备时的广播");
                PushUtil.removePush(context);
                break;
            case Intent.ACTION_SHUTDOWN:
                L.d(TAG, "onReceive=>关闭系统时发出的广播");
                PushUtil.removePush(context);
                break;

            case Intent.ACTION_SCREEN_ON:
                L.d(TAG, "onReceive=>开屏");
                break;

            case Intent.ACTION_SCREEN_OFF:
                L.d(TAG, "onReceive=>锁屏");
                // The lock is held from screen-off until the user unlocks. Repeated screen-off
                // events do not stack, because acquireWakeLock does nothing while a lock is held.
                SaaSApplication.getInstance().acquireWakeLock();
                break;

            case Intent.ACTION_USER_PRESENT:
                L.d(TAG, "onReceive=>解锁");
                SaaSApplication.getInstance().releaseWakeLock();
                break;

            case ConnectivityManager.CONNECTIVITY_ACTION: {
                L.d(TAG, "onReceive=>网络变化");
                // netWordChange is static, so this call runs the same code as calling it on the
                // class.
                SaaSApplication.getInstance().netWordChange();
                break;
            }

            default:
                break;
        }

    }

}
