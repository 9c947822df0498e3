/*
 * Shows one sent SMS record: the content and time go into text views, and a grid lists each
 * recipient with a round-cornered avatar. The recipient names and avatar URLs arrive as two
 * strings joined by "、". They are split and paired by index into the maps in datas, and the grid
 * adapter reads datas by position and loads each avatar asynchronously.
 */
package com.zalletia.saas.sms;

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
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SmsDetailsActivity extends BaseActivity {

	/**
	 * One map per recipient, with keys ItemImage (avatar URL) and ItemText (name), in the same
	 * order as the names in the title extra.
	 */
	ArrayList<HashMap<String, Object>> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("title");
		String time = getIntent().getStringExtra("time");
		String content = getIntent().getStringExtra("content");
		String imageurl = getIntent().getStringExtra("imageurl");
		CommonTitleBar.getTitleBar(this, "短信详情");
		setContentView(R.layout.activity_sms_details);
		((TextView) findViewById(R.id.sms_details_content)).setText(content);
		((TextView) findViewById(R.id.sms_details_time)).setText(time);

		datas = new ArrayList<HashMap<String, Object>>();

		 // The trailing marker keeps split from dropping an empty last segment, so the URL array
		 // stays index-aligned with the names. "a、" would split to one element, while "a、[@]"
		 // splits to "a" and "[@]", and the marker is then stripped to give an empty URL.
		 imageurl = imageurl + "[@]";

		String[] users = title.split("、");
		String[] images = imageurl.split("、");
		// images[i] is read for every name, so the image string needs at least as many segments as
		// the title.
		int i = 0;
		for (String u : users) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images[i].replace("[@]",""));
			map.put("ItemText", u);
			datas.add(map);
			i++;
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, datas,R.layout.selected_member_item, null, null) {
			@Override
			public int getCount() {
				return datas.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call instead of reusing convertView. Binding is
				// done here by hand because the adapter was built with no from/to mapping.
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.selected_member_item, null);
				final ImageView imgImageView = (ImageView) view.findViewById(R.id.ItemImage);
				HashMap<String, Object> m = datas.get(position);
				((TextView) view.findViewById(R.id.ItemText)).setText(m.get("ItemText").toString());

				AsynImageLoader loader = new AsynImageLoader();
				// The avatar is cached in the AddressHeadImgs directory under the MD5 of its URL,
				// so the same URL always maps to the same local file.
				String fileName = MD5Util.MD5(m.get("ItemImage").toString());
				String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
				loader.loadImageAsyn(localpath, m.get("ItemImage").toString(), new AsynImageLoader.ImageCallback() {
					@Override
					public void loadImage(String path, Bitmap bitmap) {
						Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(bitmap, 85f);
						if (roundedCornerBitmap != null) {
							imgImageView.setImageBitmap(roundedCornerBitmap);
						}
					}
				});
				return view;
			}
		};
		GridView gridview = (GridView) findViewById(R.id.sms_details_users);
		gridview.setAdapter(simpleAdapter);
	}

}
