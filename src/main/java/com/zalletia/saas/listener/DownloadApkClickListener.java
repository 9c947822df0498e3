/*
 * A click listener built with a context, package name, version and download URL. On click it casts
 * the clicked view to a Button, so it must be attached only to Button views. It then checks
 * whether that package is installed with exactly the stored version.
 */
package com.zalletia.saas.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zalletia.saas.util.EnvironmentUtil;

/**
 * 下载ＡＰＫ
 * 
 */
public class DownloadApkClickListener implements View.OnClickListener {
	
	private String mDownloadUrl;
	private  String mPackageName;
	private String mVersion;
	private Context mContext;

	public DownloadApkClickListener(Context context,String packageName,String version,String downloadUrl) {
		mContext = context;
		mPackageName = packageName;
		mVersion = version;
		mDownloadUrl = downloadUrl;
		
	}
	
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		// 已安装此版本的应用
		if (EnvironmentUtil.checkApkExist(mContext, mPackageName)
				&& EnvironmentUtil.getVersion(mContext,mPackageName).equals(mVersion)) {
			

		}
	}

}
