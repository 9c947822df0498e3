/*
 * Opens an app from the catalogue for the logged-in user in one of three ways, chosen by target: 0
 * for an Android package on the device, 1 for a web page shown in WebContainerActivity, and any
 * other value for the app store screen. For targets 0 and 1 it first asks SaaSClient.getCode for a
 * server-issued URL and code. Once the launch has started, Use reports the use to the server, and
 * getUUid supplies a device fingerprint for that report. When the package is missing, the user
 * goes to a dedicated download screen or is offered downApk, which caches the APK under the
 * external "apks" directory and then installs it.
 */
package com.zalletia.saas.saasutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.AppStoreActivity;
import com.zalletia.saas.activity.DownloadMailchatActivity;
import com.zalletia.saas.activity.DownloadOaActivity;
import com.zalletia.saas.activity.PublicNewsActivity;
import com.zalletia.saas.activity.WebContainerActivity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AuthorisationCodeResponseDto;
import com.zalletia.saas.remote.dtos.InstallResponseDto;
import com.zalletia.saas.remote.dtos.UseRequestDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AutoInstall;
import com.zalletia.saas.util.EnvironmentUtil;
import com.zalletia.saas.util.FileUtil;
import com.zalletia.saas.util.IntentUtil;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.UrlHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

public class OpenAppUtil {

    /**
     * Reads the user from the application singleton on every call instead of caching it, so each
     * caller sees whoever is logged in at that moment; the callers below dereference it with no
     * null check.
     */
    private static UserDto getCurrent() {
        return SaaSApplication.getInstance().getCurrent();
    }

    /**
     * appid names the app to the server and target picks the path. packageName and version are
     * checked against the installed package, and downloadurl is used only when that package is
     * absent. url goes to getCode and is also compared with the built-in public platform link. An
     * empty or null url stops here, before any dialog or request.
     */
    public static void OpenApp(final Context context, final int appid, final int target, final String appName, final String packageName,
                               final String version, final String downloadurl, final String url) {
        if (TextUtils.isEmpty(url)) {
            T.showLong(context, "应用暂时无法打开");
        } else {
            final Map<String, Object> paras = new HashMap<>();
            // Captured once; only the version-mismatch branch uses it, while the other branches
            // call getCurrent again.
            final UserDto user = getCurrent();
            Log.i("test", target + "===========" + url);
            if (target == 0) {//====apk
                // Computed before the link check, yet the public-platform link opens
                // PublicNewsActivity whether or not the package is installed.
                final boolean isfind = EnvironmentUtil.checkApkExist(context, packageName);
                if (url.equals("saaspublicplatform://publicplatform?action=publicplatform")) {
                    Intent intent = new Intent(context, PublicNewsActivity.class);
                    context.startActivity(intent);
                } else if (isfind) {
                    // If the installed version can't be read and this is null, nothing is launched
                    // and no message is shown.
                    String currentVersion = EnvironmentUtil.getVersion(context, packageName);
                    if (currentVersion != null) {
                        // The app's own package, or an installed version equal to the expected
                        // one, takes this branch.
                        if (packageName.equals(context.getPackageName()) || currentVersion.equals(version)) {
                            // Links to a main-screen tab skip the loading message; every other
                            // link in this branch shows it.
                            if (!url.contains("saas://urlauth?activity=main&tab")) {
                                T.showLoading(context, "正在打开应用，请稍后...");
                            }
                            // On success the URL returned by the server, not the url passed in, is
                            // started. The use is reported only if that start does not throw, and
                            // a throw from either call shows the open-failed message.
                            SaaSClient.getCode(context, getCurrent().getUserid(), appid, url, new HttpResponseHandler<AuthorisationCodeResponseDto>() {

                                @Override
                                public void onSuccess(AuthorisationCodeResponseDto result) {
                                    T.hideLoading();
                                    try {
                                        IntentUtil.startBrowser(context, UrlHelper.append(result.getUrl(), paras));
                                        Use(context, appid, result.getCode());
                                    } catch (Exception e) {
                                        T.showLong(context, "应用打开失败：");
                                    }
                                }

                                @Override
                                public void onFailure(int code, String error) {
                                    T.hideLoading();
                                    // A no-network status code gets its own message, and every
                                    // other failure code shares one busy message.
                                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                                        T.showLong(context, SharedPreferencesConstant.NoNetworkMessage);
                                    } else {
                                        T.showLong(context, "系统繁忙，请稍后再试...");
                                    }
                                }

                            });
                        } else {
                            // An installed package whose version differs from the expected one is
                            // still opened, with the same request but no loading message; no
                            // update is offered.
                            SaaSClient.getCode(context, user.getUserid(), appid, url, new HttpResponseHandler<AuthorisationCodeResponseDto>() {

                                @Override
                                public void onSuccess(AuthorisationCodeResponseDto result) {
                                    T.hideLoading();
                                    try {
                                        IntentUtil.startBrowser(context, UrlHelper.append(result.getUrl(), paras));
                                        Use(context, appid, result.getCode());
                                    } catch (Exception e) {
                                        T.showLong(context, "应用打开失败：");
                                    }
                                }

                                @Override
                                public void onFailure(int code, String error) {
                                    T.hideLoading();
                                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                                        T.showLong(context, SharedPreferencesConstant.NoNetworkMessage);
                                    } else {
                                        T.showLong(context, "系统繁忙，请稍后再试...");
                                    }
                                }

                            });
                        }
                    }
                } else {
                    // These two package names have their own download screens, which receive the
                    // app details as extras. Any other missing package gets a confirm dialog.
                    if (packageName.equals("com.saas.c35.mtd.oa")) {
                        Intent intent = new Intent(context, DownloadOaActivity.class);
                        intent.putExtra("appName", appName);
                        intent.putExtra("packageName", packageName);
                        intent.putExtra("version", version);
                        intent.putExtra("downloadurl", downloadurl);
                        context.startActivity(intent);
                    } else if (packageName.equals("cn.saas.mailchat")) {
                        Intent intent = new Intent(context, DownloadMailchatActivity.class);
                        intent.putExtra("appName", appName);
                        intent.putExtra("packageName", packageName);
                        intent.putExtra("version", version);
                        intent.putExtra("downloadurl", downloadurl);
                        context.startActivity(intent);
                    } else {
                        new AlertDialog.Builder(context) .setTitle("应用" + appName + "未安装，立刻安装？")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only on confirm; the negative button's listener
                                        // below does nothing, so cancelling just closes the
                                        // dialog.
                                        downApk(context, appName, packageName, version, downloadurl);
                                    }

                                })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                    }
                }
            } else if (target == 1) {//=====当app放到url的时候
                // For target 1 the loading message is always shown before the request.
                T.showLoading(context, "正在打开应用，请稍后...");
                SaaSClient.getCode(context, getCurrent().getUserid(), appid, url, new HttpResponseHandler<AuthorisationCodeResponseDto>() {

                    @Override
                    public void onSuccess(AuthorisationCodeResponseDto result) {
                        T.hideLoading();
                        try {
                            // The page opens inside the app, titled with appName, at the URL
                            // returned by the server. The use is reported after startActivity
                            // returns.
                            Intent intent = new Intent(context, WebContainerActivity.class);
                            intent.putExtra("title", appName);
                            intent.putExtra("url", result.getUrl());
                            context.startActivity(intent);
                            Use(context, appid, result.getCode());
                        } catch (Exception e) {
                            T.showLong(context, "应用打开失败：");
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        T.hideLoading();
                        if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                            T.showLong(context, SharedPreferencesConstant.NoNetworkMessage);
                        } else {
                            T.showLong(context, "系统繁忙，请稍后再试...");
                        }
                    }

                });
            } else {//=======应用商店
                // Any target other than 0 or 1, negatives included, opens the store screen without
                // a network call.
                Intent intent = new Intent(context, AppStoreActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Sends one use record for the user, app and returned code. A null appcode throws on split;
     * because the callers wrap this call in try, that shows the open-failed message after the app
     * has already been started.
     */
    private static void Use(final Context context, int appid, String appcode) {
        UseRequestDto useRequestDto = new UseRequestDto();
        useRequestDto.setUserid(getCurrent().getUserid());
        useRequestDto.setAppid(appid);
        // Hyphens are removed from the code: "ab-12-cd" splits into 3 parts and is sent as
        // "ab12cd". A code with no hyphen gives 1 part and is sent unchanged, as is "abc-",
        // because split drops the trailing empty part and leaves 1 part.
        String[] codes = appcode.split("-");
        StringBuilder sb = new StringBuilder();
        if (codes.length > 1) {
            for (int i = 0; i < codes.length; i++) {
                sb = sb.append(codes[i]);
            }
            useRequestDto.setAppcode(sb.toString());
        } else {
            useRequestDto.setAppcode(appcode);
        }
        // Client type 1 is the same value PushUtil sends.
        useRequestDto.setClienttype(1);
        useRequestDto.setUuid(getUUid(context));
        // The os field carries the device model name.
        useRequestDto.setOs(Build.MODEL);
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);

        // Reports the default display's size in pixels.
        useRequestDto.setHeight(wm.getDefaultDisplay().getHeight());
        useRequestDto.setWidth(wm.getDefaultDisplay().getWidth());
        SaaSClient.Use(context, useRequestDto, new HttpResponseHandler<InstallResponseDto>() {

            @Override
            public void onSuccess(InstallResponseDto result) {
                super.onSuccess(result);
                Log.i("test", "Use: " + result);
                T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
            }
        });
    }

    /**
     * Builds a UUID that is the same on every call for a given device. It is made from the
     * telephony device ID, the SIM serial and the Android ID.
     */
    private static String getUUid(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the text "null", so the hashCode calls below never
        // meet a null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits are the Android ID hash. The low 64 bits are the device ID hash shifted
        // into the top 32 bits, ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }

    /**
     * Downloads the APK at url and installs it, or installs a cached copy straight away. An empty
     * url shows a message and does nothing else.
     */
    public static void downApk(Context context, String appName, String packageName, String version, String url) {//根据链接下载apk
        if (TextUtils.isEmpty(url)) {
            T.showLong(context, "应用暂时无法下载");
        } else {

            final String fileDir = FileUtil.getExternalFilesDir(context, "apks");
            // The cache name is taken from the package and version, for example
            // "cn.x.app_2.1.apk". A new version therefore downloads again, and the same version
            // reuses the file.
            final String fileName = packageName + "_" + version + ".apk";
            final String filePath = fileDir + File.separator + fileName;
            if (FileUtil.exists(filePath)) {
                AutoInstall.install(context, filePath);
            } else {

                // The dialog must be shown before getWindow().setContentView, or the custom
                // progress layout can't replace its content.
                AlertDialog.Builder listDia = new AlertDialog.Builder(context);
                final AlertDialog alertDialogs = listDia.create();
                alertDialogs.show();
                Window window = alertDialogs.getWindow();
                window.setContentView(R.layout.progress_layout);
                TextView tv_dialog_title = (TextView) window.findViewById(R.id.tv_dialog_title);
                tv_dialog_title.setText(appName);
                final ProgressBar bar = (ProgressBar) window.findViewById(R.id.bar);
                final TextView benfenbi = (TextView) window.findViewById(R.id.baifenbi);
                final TextView baifenshu = (TextView) window.findViewById(R.id.baifenshu);
                TextView cancle = (TextView) window.findViewById(R.id.cancle);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogs.cancel();
                    }
                });

                // BinaryHttpResponseHandler rejects responses whose Content-Type matches none of
                // these patterns, so ".*" lets any type through.
                String[] allowedContentTypes = {".*"};
                // keep certificate validation for the APK download
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                final RequestHandle handle = client.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        // The bytes are written under the same directory and name checked above,
                        // so the next call for this version finds the cached file.
                        FileUtil.byte2File(binaryData, fileDir, fileName);
                        // Cancelling the dialog also fires the cancel listener below, which
                        // cancels a request that has already finished.
                        alertDialogs.cancel();
                        AutoInstall.install(context, filePath);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        T.showLong(context, "应用下载失败，请稍后再试。");
                        alertDialogs.cancel();
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Percentage of the bytes received, for example 512 of 2048 gives
                        // (int)25.0 = 25.
                        int count = (int) (bytesWritten * 1.0 / totalSize * 100);
                        bar.setProgress(count);
                        baifenshu.setText(count + "%" + "100 ");
                        benfenbi.setText(count + "/" + 100);
                    }
                });
                // Registered after client.get because it needs the returned handle. Either the
                // cancel text or a back press aborts the download.
                alertDialogs.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handle.cancel(true);
                    }
                });

            }
        }
    }
}
