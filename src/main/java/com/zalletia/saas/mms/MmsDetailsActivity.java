/*
 * Shows one stored multimedia message, passed in as string extras on the launching intent. The
 * extras are the recipients, their image URLs, title, content, a local image path and a time.
 * Title, content and time fill text views. The local image is shown only if it decodes. A grid
 * lists each recipient with an avatar loaded asynchronously from a cached file or its URL.
 */
package com.zalletia.saas.mms;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.BaseActivity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.FormatUtil;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.PublicUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 彩信详情
 * 
 */
public class MmsDetailsActivity extends BaseActivity {
	ArrayList<HashMap<String, Object>> datas;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String user = getIntent().getStringExtra("user");
		String imageurl = getIntent().getStringExtra("imageurl");
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		String strimage = getIntent().getStringExtra("image");
		String time = getIntent().getStringExtra("time");
		// The "user" extra must be non-null, since it is split on "、" here and again below. The
		// title bar gets the names joined by FormatUtil with a limit argument of 3.
		CommonTitleBar.getTitleBar(this, FormatUtil.userNameJoin(user.split("、"), 3));
		this.setContentView(R.layout.activity_mms_details);
		
		((TextView) this.findViewById(R.id.mms_details_title)).setText(title);
		((TextView) this.findViewById(R.id.mms_details_content)).setText(content);
		((TextView) this.findViewById(R.id.mms_details_time)).setText(time);
		
		// Skipped for an empty path, and the image view is left unset when PicUtil returns no
		// bitmap.
		if (!PublicUtils.isEmpty(strimage)) {
			 Bitmap bitmap = PicUtil.getDiskBitmap(strimage);
	          if (bitmap != null) {
	          ImageView mms_details_image = (ImageView) findViewById(R.id.mms_details_image);
	          mms_details_image.setImageBitmap(bitmap);
	          }
        }
		
		datas = new ArrayList<HashMap<String, Object>>();
		// String.split drops trailing empty pieces, so the "[@]" marker keeps the last slot. For
		// example, "a、" becomes "a、[@]", which splits to ["a", "[@]"], and the marker is stripped
		// to "" below.
		imageurl=imageurl+"[@]";
		String[] users = user.split("、");
		String[] images = imageurl.split("、");
		int i = 0;
		// Users and images are paired by position, so the image string must have at least as many
		// "、"-separated pieces as there are users.
		for (String u : users) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images[i].replace("[@]", ""));
			map.put("ItemText", u);
			datas.add(map);
			i++;
		}
		
		// No from/to mapping is passed, because getView below binds every field itself. getCount
		// reads the same datas list.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, datas,
				R.layout.selected_member_item, null, null) {
			

			@Override
			public int getCount() {
				return datas.size();
			}
			
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Inflates a fresh row on every call, ignoring convertView, and fills it from the
				// map at the same position.
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.selected_member_item, null);
				ImageView imgImageView = (ImageView) view
						.findViewById(R.id.ItemImage);
				HashMap<String, Object> m=datas.get(position);
				TextView contentText = (TextView) view
						.findViewById(R.id.ItemText);
				contentText.setText(m.get("ItemText").toString());
				AsynImageLoader2 loader = new AsynImageLoader2();
				// The cache file name is the MD5 of the image URL, stored under the
				// "AddressHeadImgs" files directory. The same URL therefore always maps to the
				// same local file.
				String fileName = MD5Util.MD5(m.get("ItemImage").toString());
				String localpath = SaaSApplication.getInstance()
						.getMyFilesDir("AddressHeadImgs").getPath()
						+ "/"
						+ fileName;
				// Passes the local cache path, the remote URL and a loading placeholder so the
				// loader can fill the row's image view later.
				loader.showImageAsyn2(MmsDetailsActivity.this, imgImageView,
						localpath, m.get("ItemImage").toString(),
						R.drawable.icon_loading);
				return view;
			}
		};
		GridView grid = (GridView) this.findViewById(R.id.mms_details_users);
		grid.setAdapter(simpleAdapter);
	}
}
