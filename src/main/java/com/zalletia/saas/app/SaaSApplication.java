/*
 * Sets up process-wide state when the app starts: static references to the application and its
 * context, crash handling and crash reporting, three event-handler registries, and the push, map
 * and share SDKs. Other classes reach this state through static fields and getters, and those stay
 * null until onCreate has run. The current user is read from shared preferences under the key
 * "CurrentUser". File directories are prefixed with an MD5 of that user's id, so each user's files
 * sit apart. A partial wake lock and a five-second beep throttle are also kept here.
 */
package com.zalletia.saas.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.CrashHandler;
import com.zalletia.saas.util.EventHandlerUtil;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.NetworkUtil;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SaaSApplication extends Application {

    private final static String TAG = "SaaSApplication";
    private static SaaSApplication mApplication;
    private static Context sContext;
    private static SharedPreferencesUtils sharedPreferencesUtils;
    private static String MY_APP_KEY = "YOUR_APP_KEY";
    public static boolean mima = true; //参会密码显示变量
    public static boolean tiao = false;//右侧属性弹出跳转
    public static boolean gengxin = true;//更新聊天历史记录
    public static int logincount = 0;//登录次数
    public static boolean breadyReceive = false;
    /**
     * Replaced by a new empty map on every onCreate, and can be swapped wholesale through the
     * setter, so callers should not cache the map across those points.
     */
    private static HashMap<String, String> groupOfflineMessageRemindlist;
    public Vibrator mVibrator;

    public static android.content.Context getContext() {
        return sContext;
    }

    public static HashMap<String, String> getGroupOfflineMessageRemindlist() {
        return groupOfflineMessageRemindlist;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes kept in secondary dex files can
        // be loaded by everything that starts later.
        MultiDex.install(this);
    }

    public static void setGroupOfflineMessageRemindlist(HashMap<String, String> groupOfflineMessageRemindlist) {
        SaaSApplication.groupOfflineMessageRemindlist = groupOfflineMessageRemindlist;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Both static references are set before any SDK or helper is initialised, so code that
        // calls getInstance or getContext during that setup gets this object instead of null.
        mApplication = this;
        sContext = this;
        //创建群组离线消息提示列表
        groupOfflineMessageRemindlist = new HashMap<>();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext());

        // The three handler registries exist only after this call, and isbeep treats a null chat
        // registry as "no chat open".
        initEventHandler();


        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // 初始化百度地图
        SDKInitializer.initialize(getApplicationContext());
        // 初始化 ShareSDK
        ShareSDK.initSDK(this);

    }

    /**
     * Created on first call with the application context, then kept in a static field and reused
     * by every later caller.
     */
    public SharedPreferencesUtils getSp() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        }
        return sharedPreferencesUtils;
    }

    /**
     * Deserialises the object stored under "CurrentUser" on each call; a null result is treated as
     * "no user logged in" by getMyDirName.
     */
    public UserDto getCurrent() {
        SharedPreferencesUtils sp = getSp();
        return sp.getObject("CurrentUser", UserDto.class);
    }

    public static synchronized SaaSApplication getInstance() {
        return mApplication;
    }

    /**
     * 修改dirname，改成分别保存在用户自己的目录中
     * @param dir
     * @return
     */
    public String getMyDirName(String dir){
        // getCurrent is called twice here, so preferences are read twice. For user id 42, "Chat"
        // becomes "UserFiles/" + MD5("42") + "/Chat". "AppImgs/a" stays unchanged, and with no
        // user any dir is returned as given.
        if(getCurrent()!=null) {
            if (dir.startsWith("AppImgs") || dir.startsWith("AdImgs") || dir.startsWith("SystemImgs")) {
                //不处理
            } else {
                //添加前面的目录，用户id
                dir = "UserFiles/" + MD5Util.MD5(String.valueOf(getCurrent().getUserid())) + "/" + dir;
            }
        }
        return dir;
    }

    /**
     * 修改dirname，改成分别保存在用户自己的目录中，并且自动创建
     * @param dir
     * @return
     */
    public File getMyFilesDir(String dir){
        // Tries three places in order: the app's external files directory, then the internal files
        // directory plus dir (created with mkdirs), then a fixed path on /sdcard.
        File myFilesDir=null;
        dir=getMyDirName(dir);
        myFilesDir=getExternalFilesDir(dir);
        // getExternalFilesDir returns null when shared storage is not available, which is what
        // sends control to the internal-storage fallback.
        if(myFilesDir==null) {
            myFilesDir=getFilesDir();
            if(myFilesDir!=null) {
                myFilesDir=new File(myFilesDir, dir);
                myFilesDir.mkdirs();
            }
        }
        if(myFilesDir==null) {
            myFilesDir=new File("/sdcard/android/data/com.zalletia.saas/files/" +dir);
            myFilesDir.mkdirs();
        }
        return myFilesDir;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Only creates and acquires a lock when none is held, so repeated screen-off broadcasts hold
     * at most one lock. releaseWakeLock nulls the field, so the next call builds a fresh lock.
     */
    public void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SaaSApplication");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private PowerManager.WakeLock mWakeLock;

    private void initEventHandler() {
        groupEventHandlerUtil = new EventHandlerUtil();
        chatEventHandlerUtil = new EventHandlerUtil();
        pushMessageEventHandlerUtil = new EventHandlerUtil();
    }

    public static EventHandlerUtil groupEventHandlerUtil = null;
    public static EventHandlerUtil chatEventHandlerUtil = null;
    public static EventHandlerUtil pushMessageEventHandlerUtil = null;


    //管理Application中的网络变化
    public static void netWordChange() {
        boolean isnetReady = NetworkUtil.isNetworkAvailable(getContext());
        if (isnetReady)//有网络时
        {
        } else {
        }

    }

    /**
     * chatnowgroupid is the group set through setChatNowGroupId. lastbeeptime starts at class
     * load, and addlastbeeptime is the gap in milliseconds.
     */
    private static String chatnowgroupid = "";
    private static Date lastbeeptime = new Date();
    private static int addlastbeeptime = 5000;

    public static void setChatNowGroupId(String groupid) {
        chatnowgroupid = groupid;
    }

    /**
     * 5秒执行一次
     *
     * @return
     */
    public static boolean isbeep(String groupid) {
        boolean beepflag = false;
        Date now = new Date();
        // The comparison is strict, so a call exactly 5000 ms after the last beep still returns
        // false.
        if (lastbeeptime != null && (lastbeeptime.getTime() + addlastbeeptime) < now.getTime()) {
            lastbeeptime = now;
            if (chatEventHandlerUtil == null || chatEventHandlerUtil.getEventHandlers().size() <= 0 || !chatnowgroupid.equals(groupid))
                beepflag = true;
        }
        return beepflag;
    }
}
