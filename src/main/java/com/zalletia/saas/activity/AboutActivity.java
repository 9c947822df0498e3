/*
 * Shows the about screen with the installed version name, opens the introduction screen, and
 * checks for updates. A check runs once when the view is built and again each time the version row
 * is tapped, and its outcome comes back through the onCheckVersion override. The dianjia flag
 * separates the two cases: an automatic check that finds a newer version only reveals the
 * new-version label and badge, while a tapped check also opens a mandatory or optional update
 * dialog. Both dialogs download the package through downApk behind a progress dialog and hand the
 * saved file to AutoInstall.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.CheckVersionResponseDto;
import com.zalletia.saas.util.AutoInstall;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.EnvironmentUtil;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: (关于界面)
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "AboutActivity";
    /**
     * Set to the most recently created instance in onCreate; toasts and AutoInstall use it as
     * their context from inside the listener callbacks.
     */
    public static AboutActivity instance;
    /**
     * True only after the user taps the version row; onCheckVersion opens a dialog only while it
     * is set and clears it after doing so, so it stays set when that check finds no newer version.
     */
    boolean dianjia = false;
    private String version;
    private TextView versionView;
    private RelativeLayout rlintroduction, rlversioncheck;
    private TextView tv_banben;
    private ImageView tv_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置标题
        CommonTitleBar.getTitleBar(this, "关于");
        setContentView(R.layout.activity_about);
        version = EnvironmentUtil.getVersion(this);
        // Assigned before initView starts the first check, because the no-update branch of
        // onCheckVersion shows its toast through instance.
        instance = this;
        initView();
    }

    private void initView() {
        tv_banben = (TextView) findViewById(R.id.tv_banben);
        versionView = (TextView) findViewById(R.id.activity_about_updata_version);
        rlintroduction = (RelativeLayout) findViewById(R.id.activity_about_introduction);
        rlversioncheck = (RelativeLayout) findViewById(R.id.activity_about_version_check);
        tv_new = (ImageView) findViewById(R.id.tv_new);
        rlintroduction.setOnClickListener(this);
        rlversioncheck.setOnClickListener(this);
        versionView.setText("版本：V" + version);
        // Automatic check on open: dianjia is still false here, so a newer version only shows the
        // label and badge, while no newer version still produces the latest-version toast.
        synCheckVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_about_introduction:
                startActivity(new Intent(this,IntroductionActivity.class));
                break;
            case R.id.activity_about_version_check:
                // Set before the check so that the resulting callback opens an update dialog.
                dianjia = true;
                synCheckVersion();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCheckVersion(boolean isSuccess, CheckVersionResponseDto result, final String error) {
        // Versions are compared with equals, so any server string that differs from the installed
        // one, such as 2.0.1 against 2.0.0, is handled as an available update.
        String version = EnvironmentUtil.getVersion(this);
        // A failed request, a missing installed version, a null result and an equal version all
        // end here with the same toast, on the automatic check as well.
        if (!isSuccess || version == null || result == null || version.equals(result.getVersion())) {
            T.showLong(instance, "已是最新版本");
            return;
        }
        tv_banben.setText("有新版本可用");
        tv_banben.setVisibility(View.VISIBLE);
        tv_new.setVisibility(View.VISIBLE);
        if (dianjia) {
            // A replacetype of 0 selects the mandatory dialog; every other value selects the
            // optional one.
            if (result.getReplacetype() == 0) {
                MandatoryUpdate(this, result.getVersion(), result.getDesc(), result.getUrl());
            } else {
                OptionalUpdate(this, result.getVersion(), result.getDesc(), result.getUrl());
            }
            dianjia = false;
        }

    }

    /**
     * Builds the update dialog without the later button, the don't-remind checkbox and its label,
     * and makes it non-cancelable, so the only way out is the update button, which replaces it
     * with a non-cancelable progress dialog and starts the download.
     */
    private void MandatoryUpdate(final Context context, final String version, final String dec,
                                 final String url) {
        AlertDialog.Builder listDia = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = listDia.create();
        // show() comes before setContentView on the window, so the custom layout replaces the
        // content the dialog installs when it is first shown.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.gengxin_layout);
        TextView liji = (TextView) window.findViewById(R.id.liji);
        TextView shaohou = (TextView) window.findViewById(R.id.shaohou);
        shaohou.setVisibility(View.GONE);
        TextView message = (TextView) window.findViewById(R.id.tv_message);
        message.setText(dec);
        TextView banben = (TextView) window.findViewById(R.id.tv_banben);
        banben.setText("版本:  " + version);
        // The value from EnvironmentUtil is treated as epoch milliseconds and formatted as
        // yyyy-MM-dd HH:mm:ss in the device's default time zone.
        Long time = EnvironmentUtil.getVersionTime(this);
        TextView tv_time = (TextView) window.findViewById(R.id.tv_time);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tv_time.setText("时间:  " + sdf.format(date));
        CheckBox cb_shaohou = (CheckBox) window.findViewById(R.id.cb_shaohou);
        cb_shaohou.setVisibility(View.GONE);
        TextView addmember_tvAll = (TextView) window.findViewById(R.id.addmember_tvAll);
        addmember_tvAll.setVisibility(View.GONE);
        liji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AlertDialog.Builder listDia = new AlertDialog.Builder(context);
                final AlertDialog alertDialogs = listDia.create();
                alertDialogs.show();
                alertDialogs.setCancelable(false);
                Window window = alertDialogs.getWindow();
                window.setContentView(R.layout.progress_layout);
                final ProgressBar bar = (ProgressBar) window.findViewById(R.id.bar);
                final TextView benfenbi = (TextView) window.findViewById(R.id.baifenbi);
                final TextView baifenshu = (TextView) window.findViewById(R.id.baifenshu);
                TextView cancle = (TextView) window.findViewById(R.id.cancle);
                // A dedicated client per download, kept in a final local so the cancel button
                // aborts exactly its requests; the arguments disable the no-response fix and use
                // ports 80 and 443.
                final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogs.cancel();
                        // Passing true lets requests that are already running be interrupted, not
                        // only queued ones.
                        client.cancelAllRequests(true);
                    }
                });
                // The package name and offered version are handed to downApk along with the
                // client; the listener closes the progress dialog on both success and failure.
                downApk(context, client, url, getApplicationContext().getPackageName(), version, new DownloadApkListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        alertDialogs.cancel();
                        AutoInstall.install(instance, filePath);
                    }

                    @Override
                    public void onProgress(int per) {
                        // The value is shown three ways; for per = 45 the bar moves to 45 and the
                        // labels read "45%100 " and "45/100".
                        bar.setProgress(per);
                        baifenshu.setText(per + "%100 ");
                        benfenbi.setText(per + "/100");

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        alertDialogs.cancel();
                        T.showLong(instance, "下载失败，请稍后再试。");
                    }

                    @Override
                    public void onBegin() {

                    }
                });
            }
        });
        shaohou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Set after show() and still applies: the back key and outside taps cannot close the
        // dialog.
        alertDialog.setCancelable(false);
    }

    /**
     * Same flow as MandatoryUpdate, but the later button and checkbox stay visible, so the user
     * can close the dialog and, by ticking the box first, record this version as one not to prompt
     * about.
     */
    private void OptionalUpdate(final Context context, final String version, final String dec,
                                final String url) {
        AlertDialog.Builder listDia = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = listDia.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.gengxin_layout);
        TextView liji = (TextView) window.findViewById(R.id.liji);
        TextView shaohou = (TextView) window.findViewById(R.id.shaohou);
        TextView message = (TextView) window.findViewById(R.id.tv_message);
        message.setText(dec);
        TextView banben = (TextView) window.findViewById(R.id.tv_banben);
        banben.setText("版本:  " + version);
        Long time = EnvironmentUtil.getVersionTime(this);
        TextView tv_time = (TextView) window.findViewById(R.id.tv_time);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tv_time.setText("时间:  " + sdf.format(date));
        final CheckBox cb_shaohou = (CheckBox) window.findViewById(R.id.cb_shaohou);
        liji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AlertDialog.Builder listDia = new AlertDialog.Builder(context);
                final AlertDialog alertDialogs = listDia.create();
                alertDialogs.show();
                alertDialogs.setCancelable(false);
                Window window = alertDialogs.getWindow();
                window.setContentView(R.layout.progress_layout);
                final ProgressBar bar = (ProgressBar) window.findViewById(R.id.bar);
                final TextView benfenbi = (TextView) window.findViewById(R.id.baifenbi);
                final TextView baifenshu = (TextView) window.findViewById(R.id.baifenshu);
                TextView cancle = (TextView) window.findViewById(R.id.cancle);
                final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogs.cancel();
                        client.cancelAllRequests(true);
                    }
                });
                downApk(context, client, url, getApplicationContext().getPackageName(), version, new DownloadApkListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        alertDialogs.cancel();
                        AutoInstall.install(instance, filePath);
                    }

                    @Override
                    public void onProgress(int per) {
                        bar.setProgress(per);
                        baifenshu.setText(per + "%100 ");
                        benfenbi.setText(per + "/100");

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        alertDialogs.cancel();
                        T.showLong(instance, "下载失败，请稍后再试。");
                    }

                    @Override
                    public void onBegin() {
                    }
                });
            }
        });
        shaohou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (cb_shaohou.isChecked()) {
                    // Stores the offered version under Not_Tip_Version; it is only written when
                    // the box is ticked at the moment the later button is pressed.
                    new SharedPreferencesUtils(context).setValue("Not_Tip_Version", version);
                }
            }
        });
        alertDialog.setCancelable(false);
    }

}
