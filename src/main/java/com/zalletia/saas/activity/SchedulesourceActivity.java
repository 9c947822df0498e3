/*
 * Shows a two-row list of schedule sources, each with a tick icon that reflects a boolean flag
 * read from shared preferences. Tapping a row toggles that flag and its tick, and saves the new
 * value at once. The adapter ignores its data list: getCount fixes the row count at two, and
 * getView builds each row by its position.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.SharedPreferencesUtils;

public class SchedulesourceActivity extends BaseActivity{
	private SimpleAdapter adapter;
	private ListView lv_source;
	private SharedPreferencesUtils prefs;
	/**
	 * Cached copy of the stored preference for row 0, kept in step with the stored value by the
	 * click handler; pushoalist does the same for row 1.
	 */
	private boolean worklist;
	private boolean pushoalist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this,"日程来源");
		setContentView(R.layout.activity_schedulesource);  
		prefs=new SharedPreferencesUtils(this);
		// Both flags default to true, so on first launch both rows show a tick.
		worklist=prefs.getValue(SharedPreferencesConstant.worklist, true);
		pushoalist=prefs.getValue(SharedPreferencesConstant.pushoslist, true);
		lv_source=(ListView)findViewById(R.id.lv_source);
		getCurrent().getUserid();
		// The adapter gets null data and null mappings; rows come only from the overridden getView
		// and getCount, which never read them.
		adapter=new SimpleAdapter(this, null, R.layout.list_item_source, null, null){
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				// A new view is inflated on every call rather than reusing convertView, so each
				// row gets a fresh listener that captures its own position and tick view.
				convertView=getLayoutInflater().inflate(R.layout.list_item_source, parent,false);
				final ImageView iv_select=(ImageView)convertView.findViewById(R.id.iv_select);
				ImageView color=(ImageView)convertView.findViewById(R.id.color);
				TextView type=(TextView)convertView.findViewById(R.id.type);
				// Positions 0 and 1 are the only rows, matching the count of 2 returned below.
				if(position==0){
					type.setText("工作日程");
					color.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuan_yell));
				}
				if(position==1){
					type.setText("移动云签");
					color.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuan_lv));
				}
				if(position==0){
					if(worklist){
						iv_select.setVisibility(View.VISIBLE);
					}else{
						iv_select.setVisibility(View.GONE);
					}
				}
				if(position==1){
					if(pushoalist){
						iv_select.setVisibility(View.VISIBLE);
					}else{
						iv_select.setVisibility(View.GONE);
					}
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler hides or shows the tick and saves the negated flag, both
						// based on the old value, and only then flips the field. For example, with
						// worklist true the tick is hidden, false is stored, and worklist becomes
						// false. Flipping the field first would invert both steps.
						if(position==0){
							if(worklist){
								iv_select.setVisibility(View.GONE);
							}else{
								iv_select.setVisibility(View.VISIBLE);
							}
							prefs.setValue(SharedPreferencesConstant.worklist, !worklist);
							worklist=!worklist;
						}
						if(position==1){
							if(pushoalist){
								iv_select.setVisibility(View.GONE);
							}else{
								iv_select.setVisibility(View.VISIBLE);
							}
							prefs.setValue(SharedPreferencesConstant.pushoslist, !pushoalist);
							pushoalist=!pushoalist;
						}
						
					}
				});
				return convertView;
			};		

			@Override
			public int getCount() {
				// The fixed count keeps the list to the two positions handled in getView.
				return 2;
			}
			
		};
		lv_source.setAdapter(adapter);
	}
}
