package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * 统一处理url的activity
 */
public class UrlAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getDataString();
        if (TextUtils.isEmpty(url) || !url.startsWith("saas://urlauth")) {
            finish();
            return;
        }
        Uri uri = Uri.parse(url);
        String activity = uri.getQueryParameter("activity");
        Log.i("test", "activity============" + activity);
        // A missing parameter becomes "" because a switch on a null String would throw.
        switch (activity == null ? "" : activity) {
            case "main"://跳转到主页，按tab参数选中对应标签
                String[] tabTitles = {"消息", "电话", "云市场", "工作", "联系人"};
                Intent intent = new Intent(this, Main2Activity.class);
                String tab = uri.getQueryParameter("tab");
                int defaultTab = 0;
                // The tab name is matched against the fixed titles to get its index, e.g. tab=工作
                // selects 3; a missing or unknown tab stays at 0.
                for (int i = 0; i < tabTitles.length; i++) {
                    if (tabTitles[i].equals(tab)) {
                        defaultTab = i;
                    }
                }
                intent.putExtra("defaultTab", defaultTab);
                intent.putExtra("fromurl", true);
                // CLEAR_TOP removes any activities above an existing Main2Activity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case "mapsigin"://跳转到外勤管理
                String appcode = uri.getQueryParameter("appId");
                Intent siginintent = new Intent(this, MapSiginActivity.class);
                siginintent.putExtra("appcode", appcode);
                startActivity(siginintent);
                break;

            case "theday":
                Intent workDayIntent = new Intent(this, WorkDayActivity.class);
                startActivity(workDayIntent);
                break;

            default:
                break;
        }

        finish();
    }
}
