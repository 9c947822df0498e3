/*
 * Shows the current user's appointments in two switchable lists: received ones (requested with
 * type "0") and launched ones (type "1"). Both are fetched from the server for the "time" extra
 * and filtered before display. Each tab label makes its list view visible, recolors both labels
 * and reloads that list; each load rebuilds the shared backing list and a fresh adapter over it.
 * Tapping a row opens a detail or revise screen and sets a flag, so both lists are fetched again
 * when this screen resumes.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.Agenda;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.Agendas;
import com.zalletia.saas.util.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppointmentActivity extends BaseActivity {
	private TextView recei_appoint,launch_appint;
	/**
	 * Received appointments from the last load, with status 4 removed; the received adapter reads
	 * this list directly through getCount and getView.
	 */
	private List<Agenda> list;
	/**
	 * Launched appointments that have at least one user and agenda status 1; the launched adapter
	 * reads this list directly.
	 */
	private List<Agenda> list2;
	private SimpleAdapter adapter;
	private SimpleAdapter adapter2;
	private ListView receiappoint;
	private ListView launchappoint;
    /**
     * Time filter passed in by the caller and sent unchanged with both list requests; it is null
     * if the extra is absent.
     */
    private String time ;
	private LinearLayout activity_main_message_image_emty;
	/**
	 * Becomes true once a row has started a child screen and is never reset, so every later
	 * onResume reloads both lists. Before that, onResume skips loading because onCreate has
	 * already requested the received list.
	 */
	private boolean back=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "我的预约");
		setContentView(R.layout.activity_appointment);
		list=new ArrayList<Agenda>();
		list2=new ArrayList<Agenda>();
		time = getIntent().getStringExtra("time") ;
		receiappoint = (ListView)findViewById(R.id.lv_recei_appoint);
		launchappoint = (ListView)findViewById(R.id.lv_launch_appoint);
		launch_appint=(TextView)findViewById(R.id.launch_appint);
		recei_appoint=(TextView)findViewById(R.id.recei_appoint);
		activity_main_message_image_emty = (LinearLayout) findViewById(R.id.activity_main_message_image_emty);
		// Only the received list is fetched at start; the launched list is first loaded when its
		// tab is tapped or after returning from a child screen.
		initView();
		recei_appoint.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				receiappoint.setVisibility(View.VISIBLE);
				launchappoint.setVisibility(View.GONE);	
				recei_appoint.setTextColor(Color.parseColor("#12b7f5"));
				launch_appint.setTextColor(Color.BLACK);
				// The placeholder is set from the list's current contents before the reload below
				// finishes, then set again in the load callback.
				if(list.size()>0){
					activity_main_message_image_emty.setVisibility(View.GONE);
				}else{
					activity_main_message_image_emty.setVisibility(View.VISIBLE);
				}
				initView();
			}
		});
		launch_appint.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				receiappoint.setVisibility(View.GONE);
				launchappoint.setVisibility(View.VISIBLE);	
			    launch_appint.setTextColor(Color.parseColor("#12b7f5"));
			    recei_appoint.setTextColor(Color.BLACK);
			    if(list2.size()>0){
			    	activity_main_message_image_emty.setVisibility(View.GONE);
			    }else{
			    	activity_main_message_image_emty.setVisibility(View.VISIBLE);
			    }
				initView2();
			}
		});
		receiappoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Agenda status 1 opens the detail screen with the agenda as a serializable extra;
				// status 2 only shows a toast; any other status ignores the tap.
				if(list.get(position).getAgendastatus()==1){
					Intent intent=new Intent(AppointmentActivity.this,AppointDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("agenda", list.get(position));
					intent.putExtras(bundle);
					back=true;
					startActivity(intent);
				}else if(list.get(position).getAgendastatus()==2){
					Toast.makeText(AppointmentActivity.this, "日程已被删除", Toast.LENGTH_LONG).show();
				}
			}
		});
		launchappoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(AppointmentActivity.this,ReviseAppointActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("agenda", list2.get(position));
				// The revise screen also receives the current user's id along with the agenda.
				bundle.putInt("userid", getCurrent().getUserid());
				intent.putExtras(bundle);
				back=true;
				startActivity(intent);
				initView2();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(back){
			initView();
			initView2();
		}
	}

	private void initView() {
		// Requests list type "0"; on success the old entries are cleared before refilling, so
		// repeated calls never duplicate rows.
		SaaSClient.getreservationList(this, getCurrent().getUserid(), time, "0", new HttpResponseHandler<Agendas>() {

			@Override
			public void onSuccess(Agendas result) {
				list.clear();
				// When the response has no agenda list, the else branch keeps the old adapter,
				// which now counts zero rows because list was just cleared, and shows the
				// placeholder.
				if(result.getAgendas()!=null){
						for(int i=0;i<result.getAgendas().size();i++){
							if(result.getAgendas().get(i).getStatus()!=4){
								list.add(result.getAgendas().get(i));
							}
						}

						if(list.size()>0){		 
							activity_main_message_image_emty.setVisibility(View.GONE);
						}else{
							activity_main_message_image_emty.setVisibility(View.VISIBLE);
						}
						//填充适配器
						adapter = new SimpleAdapter(AppointmentActivity.this, null, R.layout.list_item_receiappoint, null, null) {
							@Override
							public int getCount() {
								return list.size();
							}
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								View view = LayoutInflater.from(AppointmentActivity.this).inflate(R.layout.list_item_receiappoint, null);
								TextView title = (TextView)view.findViewById(R.id.title);
								TextView state=(TextView)view.findViewById(R.id.state);
								TextView createname=(TextView)view.findViewById(R.id.createname);
								TextView time=(TextView)view.findViewById(R.id.time);
								title.setText(list.get(position).getTitle());
								createname.setText("发起人："+list.get(position).getCreatename());
								// Statuses 1, 2 and 3 each set their own label and color; any
								// other status keeps the layout's default text in the state view.
								if(list.get(position).getStatus()==1){
									state.setText("待接受");
									state.setTextColor(Color.parseColor("#f9a55c"));
								}
								if(list.get(position).getStatus()==2){
									state.setText("已接受");
									state.setTextColor(Color.parseColor("#94b661"));
								}
								if(list.get(position).getStatus()==3){
									state.setText("已拒绝");
									state.setTextColor(Color.parseColor("#f09781"));
								}
								time.setText(list.get(position).getBegin());
								return view;
							}
						};
						//设置适配器
						receiappoint.setAdapter(adapter);
				}else{
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					activity_main_message_image_emty.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(int code, String error) {
				super.onFailure(code, error);
			}
		});
	}
	
	private void initView2() {
		SaaSClient.getreservationList(this, getCurrent().getUserid(), time, "1", new HttpResponseHandler<Agendas>() {	
			@Override
			public void onSuccess(Agendas result) {
				list2.clear();
				if(result.getAgendas()!=null){		
						for(int i=0;i<result.getAgendas().size();i++){
							// Only agendas with at least one user and agenda status 1 are kept, so
							// getUsers() always has entries when getView counts them.
							if(result.getAgendas().get(i).getUsers().size()!=0 && result.getAgendas().get(i).getAgendastatus()==1){
							list2.add(result.getAgendas().get(i));
							}
						}
				
						if(list2.size()>0){
							activity_main_message_image_emty.setVisibility(View.GONE);
						}else{
							activity_main_message_image_emty.setVisibility(View.VISIBLE);
						}
						//填充适配器
						adapter2 = new SimpleAdapter(AppointmentActivity.this, null, R.layout.list_item_launchappoint, null, null) {
							@Override
							public int getCount() {
								return list2.size();
							}
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								View view = LayoutInflater.from(AppointmentActivity.this).inflate(R.layout.list_item_launchappoint, null);
								TextView title = (TextView)view.findViewById(R.id.title);
								TextView state=(TextView)view.findViewById(R.id.state);
								TextView time=(TextView)view.findViewById(R.id.time);
								title.setText(list2.get(position).getTitle());
								time.setText(list2.get(position).getBegin());
								// Counts users whose user status is not 1 and shows that count
								// over the total: three users with statuses 1, 2, 2 give j = 2 and
								// the text ends in "2/3".
								int i=list2.get(position).getUsers().size();
								int j=0;
								if(i>0){
									for(int k=0;k<i;k++ ){
										if(list2.get(position).getUsers().get(k).getUserStatus()!=1){
											j++;
										}
									}
								}
								state.setText("预约人数："+j+"/"+i);
								return view;
							}
						};
						//设置适配器
						launchappoint.setAdapter(adapter2);
				}else{
					if(adapter2!=null){
						adapter2.notifyDataSetChanged();
					}
					activity_main_message_image_emty.setVisibility(View.VISIBLE);
				}
			}
			
			// Failures go only to the base handler; the lists and placeholder keep their previous
			// state.
			@Override
			public void onFailure(int code, String error) {
				super.onFailure(code, error);
			}
		});
		
	}
}
