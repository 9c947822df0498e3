/*
 * Lists the current user's sent multimedia messages from a MmsLog kept in shared preferences under
 * a per-user key. The list is rebuilt on every resume, so entries added elsewhere appear when the
 * user comes back. Each row shows joined recipient names, content cut to fit the screen, and a
 * chat-style time. A tap opens MmsDetailsActivity with that row's fields. The title bar's right
 * button opens MmsSendActivity, and back finishes the activity.
 */
package com.zalletia.saas.mms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.BaseActivity;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.FormatUtil;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 彩信列表统计
 * 
 */
public class MmsListActivity extends BaseActivity {
	Activity currentActivity;
	private SharedPreferencesUtils sp;
	/**
	 * Row maps built by initView and read by the click listener. Adapter positions index straight
	 * into this list.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	currentActivity=this;
    	sp=new SharedPreferencesUtils(this);
		// 自定义标题栏
    	CommonTitleBar.getTitleBar(this, "彩信列表", "新建",new CommonTitleBar.OnRightButtonClickListener() {
			
			@Override
			public void onRightButtonClick() {
				startActivity(new Intent(currentActivity,
						MmsSendActivity.class));
			}
		}, new CommonTitleBar.OnBackButtonClickListener() {
			
			@Override
			public void onBackButtonClick() {
				currentActivity.finish();
			}
		});
		this.setContentView(R.layout.activity_mms_list);
	}
	
	private ListView listView_mms;
	
	/**
	 * Rebuilding in onResume rather than onCreate picks up log changes made while another screen
	 * was in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	

	private void initView() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		listView_mms=(ListView)this.findViewById(R.id.listView_mms);
		// The key is the MmsLog constant plus "_" plus the user id, so each logged-in user has a
		// separate log.
		MmsLog log=sp.getObject(SharedPreferencesConstant.MmsLog+"_"+this.getCurrent().getUserid(), MmsLog.class);
		// On first use, an empty log is created and saved under the key so later reads find it.
		if(log==null){
			log=new MmsLog();
			sp.setObject(SharedPreferencesConstant.MmsLog+"_"+this.getCurrent().getUserid(), log);
		}
		if(log.getContents().size()>0){
			listView_mms.setVisibility(View.VISIBLE);
			this.findViewById(R.id.activity_mms_image_emty).setVisibility(View.GONE);
		}else{
			listView_mms.setVisibility(View.GONE);
			this.findViewById(R.id.activity_mms_image_emty).setVisibility(View.VISIBLE);
		}
		// The log keeps parallel lists. The contents list sets the row count, and every other list
		// must be at least as long at each index.
		for(int i=0;i<log.getContents().size();i++){
			HashMap<String, Object> item=new HashMap<String, Object>();
			item.put("user", log.getUsers().get(i));
			item.put("imageurl", log.getImageurls().get(i));
			item.put("title", log.getTitles().get(i));
			item.put("content", log.getContents().get(i));
			item.put("image", log.getImages().get(i));
			item.put("time", TimeUtil.getChatTime(log.getTimes().get(i).getTime()));
			// The list shows the chat-style time, while the full "yy-MM-dd HH:mm" form is kept for
			// the details screen.
			item.put("completetime", TimeUtil.getTime(log.getTimes().get(i),"yy-MM-dd HH:mm"));
			// Inserting at index 0 reverses the stored order, so the last entry in the log appears
			// first.
			lstImageItem.add(0,item);
		}
		
		
		SimpleAdapter sa = new SimpleAdapter(this, lstImageItem,
				R.layout.list_item_mms, new String[]{"user", "content","time"}, new int[]{
						R.id.list_item_mms_user, R.id.list_item_mms_context,R.id.list_item_mms__time});
		sa.setViewBinder(new SimpleAdapter.ViewBinder() {
		    public boolean setViewValue(View view, Object data,
		            String textRepresentation) {
		    	
		        if(view instanceof TextView) {
		            if (view.getId() == R.id.list_item_mms_user) {
		                TextView titleView = (TextView) view;
		                String title=FormatUtil.userNameJoin(data.toString().split("、"), 3);
		                titleView.setText(title);
		                return true;
		            }else if(view.getId()==R.id.list_item_mms_context){
		            	 // The average character width is the bounds width of "AAAAA" divided by
		            	 // 5. The screen width divided by that gives the character count. For
		            	 // example, 50 px gives 10, and a 1080 px screen gives 108 characters
		            	 // passed to PublicUtils.getString.
		            	 Rect bounds = new Rect(); 
		            	 String text="AAAAA";
		            	 TextView contentView = (TextView) view;
		            	 TextPaint paint = contentView.getPaint(); 
		            	 paint.getTextBounds(text, 0, text.length(), bounds); 
		            	 int width=bounds.width();
		            	 width=width/5;
		            	 int screenwidth=PublicUtils.getScreenWidth(MmsListActivity.this);
		            	 int count=screenwidth/width;
		            	 String content=PublicUtils.getString(data.toString(),count);
		            	 contentView.setText(content);
		                return true;
		            }
		        }
		        // Returning false lets SimpleAdapter bind the time column and any other view
		        // itself.
		        return false;
		    }
		});
		
		listView_mms.setAdapter(sa);
		listView_mms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position matches lstImageItem because the adapter wraps that same list.
				HashMap<String, Object> item=lstImageItem.get(position);
				Intent intent=new Intent(MmsListActivity.this,MmsDetailsActivity.class);
				intent.putExtra("user", String.valueOf(item.get("user")));
				intent.putExtra("imageurl", String.valueOf(item.get("imageurl")));
				intent.putExtra("title", String.valueOf(item.get("title")));
				intent.putExtra("content", String.valueOf(item.get("content")));
				intent.putExtra("image", String.valueOf(item.get("image")));
				// The details screen receives the full formatted time under "time" instead of the
				// chat-style value shown in the row.
				intent.putExtra("time", String.valueOf(item.get("completetime")));
				startActivity(intent);
			}
		});
	}
}
