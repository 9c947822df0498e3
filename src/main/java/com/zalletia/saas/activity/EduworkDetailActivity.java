/*
 * Shows a campus-platform page with the signed-in user's name, enterprise and avatar, a banner,
 * and seven tiles that each open a configured app. Name and avatar URL come from the local
 * UserDbBean row for the current user id when one exists, otherwise from getCurrent(). The banner
 * URL and an EduworkResponseDto are read from shared preferences under AppBanner and eduwork. A
 * tile click picks an app code from that DTO's app list, loads the matching App record from shared
 * preferences by that code, and hands it to openapp.
 */
package com.zalletia.saas.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.dtos.App;
import com.zalletia.saas.remote.dtos.EduworkResponseDto;
import com.zalletia.saas.saasutil.OpenAppUtil;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;

public class EduworkDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView edwork1;
	private ImageView edwork2;
	private ImageView edwork3;
	private ImageView edwork4;
	private ImageView edwork5;
	private ImageView edwork6;
	private ImageView edwork7;
	private ImageView appbanner;
	private ImageView userimage;
	private TextView name;
	private TextView enterprise;
	private String AppBanner;
	private EduworkResponseDto eduworkResponseDto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "校园云平台");
		setContentView(R.layout.activity_eduwork);
		userimage=(ImageView)findViewById(R.id.userimage);
		enterprise=(TextView)findViewById(R.id.enterprise);
		name=(TextView)findViewById(R.id.name);
		DbHelper<UserDbBean> userbean = new DbHelper<>();
		// When this row is found it takes precedence for both alias and head photo; the session
		// values are the fallback.
		UserDbBean user = userbean.queryOne(this, UserDbBean.class, "userid", getCurrent().getUserid());
		String username;
		if (user != null) {
			username = user.getUseralias();
		} else {
			username = getCurrent().getName();
		}
		name.setText(username);
		enterprise.setText(getCurrent().getEname());
		String userImgUrl;
		if(user!=null){
			userImgUrl = user.getHeadphoto();
		}else {
			userImgUrl=getCurrent().getImg();
		}
		Log.i("test",".userImgUrl........."+userImgUrl);
		if (!TextUtils.isEmpty(userImgUrl)) {
			AsynImageLoader asynImageLoader = new AsynImageLoader();
			// The avatar is cached under AddressHeadImgs with the MD5 of its URL as the file name,
			// so one URL always maps to the same local path.
			String fileName = MD5Util.MD5(userImgUrl);
			String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
			asynImageLoader.loadImageAsyn(localpath, userImgUrl, new AsynImageLoader.ImageCallback() {
				@Override
				public void loadImage(String path, Bitmap mBitmap) {
					// Rounds the corners of the loaded bitmap, with 85 as the radius argument,
					// before showing it.
					mBitmap = PicUtil.getRoundedCornerBitmap(mBitmap, 85);
					userimage.setImageBitmap(mBitmap);
				}
			});
		} else {
			userimage.setImageResource(R.drawable.icon_default_users);
		}
		edwork1=(ImageView)findViewById(R.id.edwork1);
		edwork2=(ImageView)findViewById(R.id.edwork2);
		edwork3=(ImageView)findViewById(R.id.edwork3);
		edwork4=(ImageView)findViewById(R.id.edwork4);
		edwork5=(ImageView)findViewById(R.id.edwork5);
		edwork6=(ImageView)findViewById(R.id.edwork6);
		edwork7=(ImageView)findViewById(R.id.edwork7);
		edwork1.setOnClickListener(this);
		edwork2.setOnClickListener(this);
		edwork3.setOnClickListener(this);
		edwork4.setOnClickListener(this);
		edwork5.setOnClickListener(this);
		edwork6.setOnClickListener(this);
		edwork7.setOnClickListener(this);
		appbanner=(ImageView)findViewById(R.id.appbanner);
		AppBanner= getSharedPreferences().getValue("AppBanner","");
		 // onClick reads from this object, so the eduwork entry is expected to have been stored
		 // earlier with at least seven apps.
		 eduworkResponseDto=getSharedPreferences().getObject("eduwork",EduworkResponseDto.class );
		// With an empty banner URL nothing is loaded and the layout's own image remains; otherwise
		// Glide shows the appbanner drawable until the remote image arrives.
		if(!TextUtils.isEmpty(AppBanner)){
			 Glide.with(this).load(AppBanner).asBitmap().placeholder(R.drawable.appbanner). into(appbanner);
		}

	}
	@Override
	public void onClick(View v) {
		// Tiles map to app list positions out of order: edwork1 uses index 1, edwork2 index 0,
		// edwork3 5, edwork4 4, edwork5 2, edwork6 3 and edwork7 6, so the list needs at least
		// seven entries.
		switch (v.getId()){
			case R.id.edwork1:
				String appcode=eduworkResponseDto.getApps().get(1).getValue();
				// The app code serves as the shared-preferences key for the full App record; a
				// null record is handled by openapp.
				App app=getSharedPreferences().getObject(appcode,App.class );
				openapp(app);
				break;
			case R.id.edwork2:
				String appcode2=eduworkResponseDto.getApps().get(0).getValue();
				App app2=getSharedPreferences().getObject(appcode2,App.class );
				openapp(app2);
				break;
			case R.id.edwork3:
				String appcode3=eduworkResponseDto.getApps().get(5).getValue();
				App app3=getSharedPreferences().getObject(appcode3,App.class );
				openapp(app3);
				break;
			case R.id.edwork4:
				String appcode4=eduworkResponseDto.getApps().get(4).getValue();
				App app4=getSharedPreferences().getObject(appcode4,App.class );
				openapp(app4);
				break;
			case R.id.edwork5:
				String appcode5=eduworkResponseDto.getApps().get(2).getValue();
				App app5=getSharedPreferences().getObject(appcode5,App.class );
				openapp(app5);
				break;
			case R.id.edwork6:
				String appcode6=eduworkResponseDto.getApps().get(3).getValue();
				App app6=getSharedPreferences().getObject(appcode6,App.class );
				openapp(app6);
				break;
			case R.id.edwork7:
				String appcode7=eduworkResponseDto.getApps().get(6).getValue();
				App app7=getSharedPreferences().getObject(appcode7,App.class );
				openapp(app7);
				break;
		}
	}
	private void openapp(App app){
		// A null App shows a toast saying the user has no permission to use the application;
		// otherwise its id, target, name, package, version, download URL and URL are passed to
		// OpenAppUtil.OpenApp.
		if(app!=null){
			OpenAppUtil.OpenApp(this,app.getAppid(), app.getTarget(), app.getName(), app.getPackagename(),app.getVersion(),app.getDownloadurl(),app.getUrl());
		}else {
			Toast.makeText(this,"没有权限使用该应用",Toast.LENGTH_LONG).show();
		}
	}
}
