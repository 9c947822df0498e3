/*
 * Shows a download prompt for another app whose name, package, version and download URL arrive as
 * intent extras, and closes itself once that package is installed. The download button passes all
 * four values to OpenAppUtil.downApk, and the close icon just finishes the activity. The install
 * check runs in onResume, so it repeats each time the screen comes back to the foreground.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zalletia.saas.R;
import com.zalletia.saas.saasutil.OpenAppUtil;

import java.util.List;

public class DownloadMailchatActivity extends Activity {
	Button button;
	ImageView cancle;
	String appName;
	String packageName;
	String version;
	String downloadurl;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dowmloadmailchat);
		button=(Button) findViewById(R.id.download);
		cancle=(ImageView) findViewById(R.id.iv_cancle);
		// Any of these extras is null if the caller omits it; they are read once here and then
		// used by the click handler and onResume.
		appName=getIntent().getStringExtra("appName");
		packageName=getIntent().getStringExtra("packageName");
		version=getIntent().getStringExtra("version");
		downloadurl=getIntent().getStringExtra("downloadurl");
		 Log.i("test","downloadurl==========="+downloadurl);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenAppUtil.downApk(DownloadMailchatActivity.this,appName,packageName,version,downloadurl);
			}
		});
		cancle.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean hasInstalled=false;
		// An empty package list leaves hasInstalled false, so the prompt stays open.
		List<PackageInfo> list = getPackageManager().getInstalledPackages(0);
		for(PackageInfo p : list){
			// A null package name can never match, so the scan stops at once and the prompt is not
			// closed.
			if(packageName==null)
				break;
			if(packageName.equals(p.packageName)){
				hasInstalled=true;
				break;
			}
		}
		if(hasInstalled){
			finish();
		}
	}
}
