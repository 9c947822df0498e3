/*
 * Lets the user build a calendar event from a title, start and end, an all-day flag, notes,
 * invited members and a repeat rule, then sends it as an EditcalendarRequest through
 * SaaSClient.editCalendar. Start and end are picked in a dialog holding a PickTimeView that is
 * built on first use. onSelected caches each picked moment in several formats, and the dialog's
 * sure button copies them into the labels for the side named by click. Members and the repeat rule
 * come back from SelectLinkmanActivity and RateActivity through onActivityResult, which stores
 * them in fields and in the shared Agenda. On submit the form is validated, a repeat end date is
 * derived, and the screen closes once the server reports success.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.Agenda;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.EditCalendarReponse;
import com.zalletia.saas.remote.dtos.EditcalendarRequest;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.FlowLayout;
import com.zalletia.saas.widget.PickTimeView;
import com.zalletia.saas.widget.PickTimeView.onSelectedChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 创建事务(日历)
 */
public class CreateAffairActivity extends Activity implements
		OnClickListener,onSelectedChangeListener{

	private LinearLayout endtime;
	private LinearLayout begintime;
	private EditText title;
	private TextView date1,date2;
	private TextView time1,time2;
	private Button bt_sure;
	private Button cancle;
	private EditText instruction;
	private EditText remark;
	/**
	 * Set true only when RateActivity returns RESULT_OK; it decides whether the repeat end is
	 * derived or is simply the event's end time.
	 */
	private boolean repeat;
	/**
	 * While true, the time labels show the month-day and the date labels show only the weekday.
	 */
	private boolean forWholeday;
	private Button wholeday;
	private Button head_TitleBackBtn;
	private LinearLayout rate;
	PickTimeView pickTime;
	
	/**
	 * Holds only the header label that is shown before the member chips.
	 */
	private String[] mNames = new String[] { "选择要预约的成员：" };
	private FlowLayout mFlowLayout;
	private int userid;
	
	/**
	 * sdfTime1 gives the month-day, sdfTime2 the weekday name and sdfTime3 hour:minute; sdfTime
	 * gives the full timestamp sent to the server and parsed back for comparison.
	 */
	SimpleDateFormat sdfTime1;
	SimpleDateFormat sdfTime2;
	SimpleDateFormat sdfTime3;
	SimpleDateFormat sdfTime ;

	/**
	 * str1, str2 and str3 hold the last picked moment as month-day, weekday and hour:minute, kept
	 * from the picker's last change until the dialog's sure button uses them.
	 */
	private String str1;//保存date1
	private String str2;
	private String str3;
	
	/**
	 * The clock times last confirmed for start and end, kept so that switching all-day off can put
	 * them back into the time labels.
	 */
	private String timeStr1;//保存time1
	private String timeStr2;
	
	/**
	 * -1 means no repeat; the submit and SetText branches read 0 as daily, 1 weekly, 2 monthly and
	 * 3 yearly.
	 */
	private Integer repeattype;
	/**
	 * strbegin and strend use the "yyyy-MM-dd HH:mm:ss" pattern; submit refuses a strbegin later
	 * than strend.
	 */
	private String strbegin;
	private String strend;//结束时间
	private String strpicked;//选择器最后的时间

	/**
	 * Weekday bitmask for weekly repeats: the lowest bit is Monday and bit 7 is Sunday.
	 */
	private Integer repeattime;
	/**
	 * One margin set shared by every view added to mFlowLayout; initChildViews creates it, and
	 * onActivityResult depends on it already existing.
	 */
	ViewGroup.MarginLayoutParams lp;
	/**
	 * Request codes for the member picker and the repeat-rule screen.
	 */
	private final int selectMan = 1;
	private final int forrate = 2;
	private Dialog dialog;
	/**
	 * Comma-separated ids and names from SelectLinkmanActivity; ids is sent back to the picker on
	 * every reopen and becomes the request's userids.
	 */
	String ids = "";
	String nammes = "";
	/**
	 * Mirrors the repeat settings; it is passed whole to RateActivity and read by SetText to build
	 * the summary text.
	 */
	private Agenda agenda;
	/**
	 * Holds "begin" or "end" for the side the picker dialog edits, and is set on each tap of the
	 * start or end row.
	 */
	private String click;
	
	private int select;//选中哪个时间
	private int repeatdate;
	/**
	 * 1 means the repeat never ends, 2 ends after repeatendcontent times, 3 ends on the date
	 * string held in repeatendcontent.
	 */
	private int repeatendtype;
	private String repeatendcontent;
	/**
	 * The gap between repeats in days, weeks, months or years, depending on repeattype.
	 */
	private int repeatrate;
	private TextView selectrate;
	private float density = 0.0f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏顶部的栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_createaffair);
		forWholeday = false;
		// initView looks up the labels and must run before the code below fills them.
		initView();
		repeatdate = 0;		
		sdfTime1 = new SimpleDateFormat("MM月dd日");
		sdfTime2 = new SimpleDateFormat("EEE");
		sdfTime3 = new SimpleDateFormat("HH:mm");
		sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		initChildViews();
		select = 0;//默认不选中
		repeat = false;
		// Start, end and the picker's last value all begin at the current moment, so an untouched
		// form passes the start-not-after-end check.
		strbegin = sdfTime.format(new Date());
		strend = strbegin;
		strpicked = strbegin;
		str1 = sdfTime1.format(new Date());
		str2 = sdfTime2.format(new Date());
		str3 = sdfTime3.format(new Date());
		// The label text is month-day, one space, then the weekday; the all-day toggle splits and
		// joins on that single space.
		date1.setText(str1 + " " + str2);
		time1.setText(str3);
		date2.setText(str1 + " " + str2);
		time2.setText(str3);
		
		timeStr1 = time1.getText().toString();
		timeStr2 = time2.getText().toString();
		userid = getIntent().getIntExtra("userid", 0);
		repeattype = -1;//无重复
		repeattime = 0;
		repeatendtype = 1;//默认是无
		repeatendcontent="从不";
		repeatrate = 1;//默认周期是1
		agenda = new Agenda();
		// RateActivity receives this agenda, so it needs the start time from the outset.
		agenda.setBegin(strbegin);
	}

	/**
	 * 初始化人员控件
	 */
	private void initChildViews() {
		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);

		// These margins are in pixels and are applied to the header, each chip and the add button.
		lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 15;
		lp.rightMargin = 5;
		lp.topMargin = 15;
		lp.bottomMargin = 15;

		for (int i = 0; i < mNames.length; i++) {

			final TextView tv = new TextView(this);
			tv.setPadding(0, 8, 0, 0);
			tv.setTextColor(Color.parseColor("#797979"));
			tv.setText(mNames[i]);
			if (i != 0) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_01));
			}
			mFlowLayout.addView(tv, lp);
		}

		// The add button always comes after the labels; tapping it opens SelectLinkmanActivity
		// with the current ids under request code selectMan.
		final View view = getLayoutInflater().inflate(R.layout.image_add, null);
		final ImageView image = (ImageView) view.findViewById(R.id.image);

		mFlowLayout.addView(view, lp);

		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CreateAffairActivity.this, SelectLinkmanActivity.class);

				intent.putExtra("ids", ids);

				startActivityForResult(intent, selectMan);
			}
		});
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		title = (EditText) this.findViewById(R.id.title);
		begintime = (LinearLayout) this.findViewById(R.id.begin_time);
		endtime = (LinearLayout) this.findViewById(R.id.end_time);
		date1 = (TextView) this.findViewById(R.id.date1);
		date2 = (TextView) this.findViewById(R.id.date2);
		time1 = (TextView) this.findViewById(R.id.time1);
		time2 = (TextView) this.findViewById(R.id.time2);
		selectrate = (TextView) this.findViewById(R.id.selectrate);
		instruction = (EditText) this.findViewById(R.id.instruction);
		remark = (EditText) this.findViewById(R.id.remark);
		cancle = (Button) this.findViewById(R.id.cancle);
		bt_sure = (Button) this.findViewById(R.id.bt_sure);
		cancle.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
		begintime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		wholeday = (Button) this.findViewById(R.id.wholeday);
		head_TitleBackBtn = (Button) this.findViewById(R.id.head_TitleBackBtn);
		rate = (LinearLayout) this.findViewById(R.id.rate);
		rate.setOnClickListener(this);
		head_TitleBackBtn.setOnClickListener(this);
		wholeday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning on splits the date text at the space, moving the month-day into the time
				// label and the weekday into the date label. Turning off joins them back in that
				// order and restores the clock times from timeStr1 and timeStr2.
				if(forWholeday){
					wholeday.setBackgroundResource(R.drawable.off);
					forWholeday = false;
					date1.setText(time1.getText().toString() + " " + date1.getText().toString());
					date2.setText(time2.getText().toString() + " " + date2.getText().toString());
					time1.setText(timeStr1);
					time2.setText(timeStr2);
					
				}else{
					wholeday.setBackgroundResource(R.drawable.turn);
					forWholeday = true;
					String str_date1 = date1.getText().toString();
					String str_date2 = date2.getText().toString();
					time1.setText(str_date1.split(" ")[0]);
					time2.setText(str_date2.split(" ")[0]);
					date1.setText(str_date1.split(" ")[1]);
					date2.setText(str_date2.split(" ")[1]);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.begin_time){//开始时间
			// initDialog builds the dialog only once, so the picker keeps its last position
			// between openings.
			initDialog();
			dialog.show();
			click = "begin";
		}else if(v.getId() == R.id.end_time){//结束时间
			initDialog();
			dialog.show();
			click = "end";
		}
		else if(v.getId() == R.id.head_TitleBackBtn){//头部返回
			finish();
		}
		else if(v.getId() == R.id.sure){//dialog里的确定
			// The labels are filled in the layout that matches forWholeday, so a later all-day
			// toggle still splits and joins them correctly.
			dialog.cancel();
			if(str1!=null){
				if(click.equals("begin")){
					
					if(forWholeday){
						date1.setText(str2);
						time1.setText(str1);
					}
					else{
						date1.setText(str1 + " " + str2);
						time1.setText(str3);
					}
					// Remembers the confirmed clock time so the all-day toggle can restore it.
					timeStr1 = str3;
				}else if(click.equals("end")){
					if(forWholeday){
						date2.setText(str2);
						time2.setText(str1);
					}else{
						date2.setText(str1 + " " + str2);
						time2.setText(str3);
					}
					timeStr2 = str3;
					// strend is set from the last picked moment; strbegin is written only by
					// onSelected.
					strend = strpicked;
				}
			}
			
		}else if(v.getId() == R.id.rate){//弹出设置重复选项
			// Passes strbegin and the agenda so RateActivity starts from the current rule.
			Intent intent = new Intent(this, RateActivity.class);
			intent.putExtra("strbegin", strbegin);
			Bundle bundle = new Bundle();
			bundle.putSerializable("agenda", agenda);
			intent.putExtras(bundle);
			startActivityForResult(intent, forrate);
		}
		else if(v.getId() == R.id.cancle){
			finish();
		}
		else if (v.getId() == R.id.bt_sure) {
			EditcalendarRequest request = new EditcalendarRequest();
			// Checks run in order: title, then start, then start against end; only the first
			// failure is shown.
			if(TextUtils.isEmpty(title.getText().toString())){
				Toast.makeText(this, "事件名称不能为空", Toast.LENGTH_LONG).show();
				}else if(TextUtils.isEmpty(strbegin)){
					Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_LONG).show();
				}else{
					Date date = null;//开始时间
					Date date3 = null;//结束时间
					try {
						// Both strings come from sdfTime, so they parse with the same pattern.
						date = sdfTime.parse(strbegin);
						date3 = sdfTime.parse(strend);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Equal start and end are accepted; only a start strictly later than the end
					// is refused.
					if(date.getTime()>date3.getTime()){
						Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
					}else{
						request.setTitle(title.getText().toString());
						request.setBegin(strbegin);
						request.setEnd(strend);
						request.setAllday(forWholeday);
						request.setRepeat(repeat);
						request.setInstruction(instruction.getText().toString());
						request.setRemark(remark.getText().toString());
						request.setRepeattype(repeattype);
						request.setRepeatbegin(strbegin);
						if(repeat){
							// For each end type, only the date part of the derived end is sent.
							if(repeatendtype == 1){
								SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								try {
									Date dateTime = sim.parse(strend);
									//200个365天的毫秒数
									Date dateTime1 = new Date(dateTime.getTime()+6307200000000L);
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									request.setRepeatend(sdf.format(dateTime1));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if(repeatendtype == 2){
								SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								try {
									// repeatendcontent holds the chosen number of times.
									int count = Integer.parseInt(repeatendcontent);
									// Example: count 5 with repeatrate 2 adds 8 days. The (long)
									// cast on count-1 makes the whole product long, so large
									// counts do not wrap in int.
									if(repeattype == 0){
										Date dateTime = sim.parse(strend);//结束时间
										// The first time is the start itself, so the last comes
										// (count-1) × repeatrate days later.
										Date dateTime1 = new Date(dateTime.getTime()+(long)(count-1)*repeatrate*24*60*60*1000);
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										request.setRepeatend(sdf.format(dateTime1));
									}
									if(repeattype == 1){
										boolean res = true;
										Date dateTime = sim.parse(strend);//结束时间
										// getweek gives the start's weekday as Monday 1 through
										// Sunday 7, matching the bit order of repeattime.
										int week = getweek(strbegin);
										 // Example: repeattime 21 is "10101"; reading from the
										 // last char, i=1 (Monday), i=3 (Wednesday) and i=5
										 // (Friday) are set.
										 String stringArr = ""+Integer.toBinaryString(agenda.getRepeattime());
										char[] a = stringArr.toCharArray();
										Log.i("test", "stringArr========="+stringArr);
										int i=0;
										for (int j = a.length-1;j>=0;j--){
											i++;
											int repeate= getRepeateWeek(i,""+a[j]);
											// res becomes false at the first picked weekday that
											// falls on or after the start's weekday; with the mask
											// above and a Wednesday start (3), the loop stops at
											// i=3.
											if(i >= week && repeate!=0){
												res = false;
												break;
											}
											}
										if(res){
											// Adds count × repeatrate weeks, which reaches past the
											// last time of each picked weekday.
											Date dateTime1 = new Date(dateTime.getTime()+(long)count*repeatrate*7*24*60*60*1000);
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
											request.setRepeatend(sdf.format(dateTime1));
										}
										else{
											Date dateTime1 = new Date(dateTime.getTime()+(long)count*repeatrate*7*24*60*60*1000);
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
											request.setRepeatend(sdf.format(dateTime1));
										}
									
									}
									if(repeattype == 2){
										Date dateTime = sim.parse(strend);//结束时间
										// Adds (count-1) × repeatrate months of at most 31 days.
										Date dateTime1 = new Date(dateTime.getTime()+(long)(count-1)*repeatrate*31*24*60*60*1000);
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										request.setRepeatend(sdf.format(dateTime1));
									}
									if(repeattype == 3){
										Date dateTime = sim.parse(strend);//结束时间
										// Adds (count-1) × repeatrate years of at most 366 days.
										Date dateTime1 = new Date(dateTime.getTime()+(long)(count-1)*repeatrate*366*24*60*60*1000);
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										request.setRepeatend(sdf.format(dateTime1));
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if(repeatendtype == 3){
								// The end date string chosen in RateActivity is sent exactly as it
								// came back.
								request.setRepeatend(repeatendcontent);
							}
						}else{
							// With no repeat rule, the repeat end is the event's own full end
							// timestamp.
							request.setRepeatend(strend);
						}
						// These fields are sent whether or not a repeat rule was set.
						request.setRepeattime(repeattime);
						request.setUserid(userid);
						request.setUserids(ids);
						// Sends the summary text from the label as the human-readable repeat
						// description.
						request.setRepeatremark(selectrate.getText().toString());
						request.setRepeatdate(repeatdate);
						request.setRepeatendtype(repeatendtype);
						request.setRepeatendcontent(repeatendcontent);
						request.setRepeatrate(repeatrate);
						
						// The loading indicator stays up until one of the two callbacks hides it.
						T.showLoading(this, "正在加载数据，请稍后...");
						SaaSClient.editCalendar(this, request, new HttpResponseHandler<EditCalendarReponse>() {
	
							@Override
							public void onSuccess(EditCalendarReponse result) {
								T.hideLoading();
								Log.i("test", "result=============="+result);
								// Only a success flag closes the screen; otherwise the filled form
								// stays for another try.
								if(result.getSuccess()){
									CreateAffairActivity.this.finish();
								}
							}
							@Override
							public void onFailure(int code, String error) {
								super.onFailure(code, error);
								T.hideLoading();
							}
						});
					}
				}
			
			
		}
	}

	
	
	
	
	/**
	 * 第i天对应的位为"1"时返回i（星期几），否则返回0
	 */
	private int getRepeateWeek(int i,String repeat){
		// Positions above 7 also return 0, so extra high bits are treated as unselected.
		int res =0;
		if(i == 1&& repeat.equals("1")){
			res = 1;
			}
		else if(i == 2&& repeat.equals("1")){
				res = 2;
			}
		else if(i == 3&& repeat.equals("1")){
				res = 3;
			}
		else if(i == 4&& repeat.equals("1")){
				res =  4;
			}
		else if(i == 5&& repeat.equals("1")){
				res =  5;
			}
		else if(i == 6&& repeat.equals("1")){
				res =  6;
			}
		else if(i == 7&& repeat.equals("1")){
				res = 7;
			}
		return res;
	}
	
	/**
	 * 得到开始时间要查询的是星期几（int）
	 */
	private int getweek(String time){
		// This pattern reads only the date part; SimpleDateFormat.parse stops after the leading
		// match and ignores the time that follows.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
		  int mydate=0;
		  int week = 0;
		        try {
		        	Date date = sdr.parse(time);
		        	Calendar cd = Calendar.getInstance(); 
		        	cd.setTime(date);
		        	mydate = cd.get(Calendar.DAY_OF_WEEK);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        // Maps Calendar's Sunday=1…Saturday=7 onto Monday=1…Sunday=7; for example,
		        // Calendar 4 (Wednesday) becomes 3. A parse failure leaves mydate 0, and the
		        // method returns 0.
		        if(mydate==1)
		        	week = 7;
		        else if(mydate==2)
		        	week = 1;
		        else if(mydate==3){
		        	week = 2;
		        }else if(mydate==4){
		        	week = 3;
		        }else if(mydate==5){
		        	week = 4;
		        }
		        else if(mydate == 6)
		        	week = 5;
		        else if(mydate==7){
		        	week = 6;
		        }
		       
		  return week	;       	
		  }



	private void initDialog() {   
		// The dialog is built once and reused on every later call.
		if(dialog == null)
		{
			dialog = new Dialog(CreateAffairActivity.this, R.style.custom_dialog2);
			dialog.setCanceledOnTouchOutside(true);
			Window win = dialog.getWindow();     
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();    
			params.width= ViewGroup.LayoutParams.MATCH_PARENT;
			params.height= ViewGroup.LayoutParams.WRAP_CONTENT; 
			params.x= 0;    
			params.y= -1;    
			win.setAttributes(params);
			dialog.setContentView(R.layout.datatime);
			pickTime = (PickTimeView) dialog.findViewById(R.id.pickTime);
			// Each picker change goes to onSelected, and the sure view routes to this activity's
			// onClick branch for R.id.sure.
			pickTime.setViewType(PickTimeView.TYPE_PICK_TIME);
			pickTime.setOnSelectedChangeListener(this);
			TextView sure = (TextView) dialog.findViewById(R.id.sure);
			sure.setOnClickListener(this);
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, so any result other than RESULT_OK is ignored and earlier
		// choices stay.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == selectMan) {// 选择成员

				Bundle bundle = data.getExtras();

				ids = bundle.getString("ids");

				nammes = bundle.getString("nammes");

				Log.i("test", "..ids.........." + ids);

				// The whole row is rebuilt: the header label, one chip per name, then the add
				// button.
				mFlowLayout.removeAllViews();

				String[] name = nammes.split(",");

				final TextView tv1 = new TextView(this);
				tv1.setText("选择要预约的成员：");
				tv1.setTextColor(Color.parseColor("#797979"));
				tv1.setPadding(0, 8, 0, 0);
				mFlowLayout.addView(tv1, lp);

				for (int i = 0; i < name.length; i++) {
					// Empty names are skipped, but position keeps the raw index, so each chip maps
					// to the id at the same index in ids.
					if (!TextUtils.isEmpty(name[i])) {
						final int position = i;
						final TextView tv = new TextView(this);
						tv.setText(name[i]);
						Log.i("test", "..names[i].........." + name[i]);
						tv.setTextColor(Color.WHITE);
						tv.setSingleLine(true);
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_03));
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(CreateAffairActivity.this, LinkManDetailActivity.class);
								intent.putExtra("userid", Integer.valueOf(ids.split(",")[position]));
								startActivity(intent);
							}
						});
						mFlowLayout.addView(tv, lp);
					}

				}
				final View view = getLayoutInflater().inflate(R.layout.image_add,null);
				final ImageView image = (ImageView) view.findViewById(R.id.image);
				mFlowLayout.addView(view, lp);

				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CreateAffairActivity.this,SelectLinkmanActivity.class);

						intent.putExtra("ids", ids);

						// requestCode is selectMan here, so a repeated pick returns to this same
						// branch.
						startActivityForResult(intent, requestCode);
					}
				});
			}
			if(requestCode == forrate){
				Bundle bundle = data.getExtras();
				// Each value goes both into a field, read at submit, and into agenda, read by
				// SetText and passed to the next RateActivity.
				repeattype = bundle.getInt("repeattype");
				agenda.setRepeattype(repeattype);
				repeatrate = bundle.getInt("repeatrate");//重复周期
				agenda.setRepeatrate(repeatrate);
				
				repeattime = bundle.getInt("repeattime", 0);//选中了哪几天
				agenda.setRepeattime(repeattime);
				 
				repeatdate = bundle.getInt("repeatdate", 0);//选中了哪一天或者最后一天
				agenda.setRepeatdate(repeatdate);
				
				repeatendtype = bundle.getInt("repeatendtype");//选中的结束时间
				agenda.setRepeatendtype(repeatendtype);
				repeatendcontent = bundle.getString("repeatendcontent");//多少次或者是哪一天
				agenda.setRepeatendcontent(repeatendcontent);
				
				String str = bundle.getString("selectrate");//设置重复后的文本信息
				selectrate.setText(str);
				// Any OK result from RateActivity turns repeat on, even when the chosen type is
				// daily with no end.
				repeat = true;
				if(agenda!=null){
					// SetText rebuilds the label from agenda, replacing the text that was just
					// taken from "selectrate".
					SetText();
					}
				}
			break;

		default:
			break;
		}
	}

	private void SetText() {
		//先设置选中第几天
		String text3 = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// text3 holds the start's day of the month, taken with Date.getDate, for use in the
			// monthly summary.
			Date dateTime1 = simpleDateFormat.parse(strbegin);
			text3 = "，第" + dateTime1.getDate() +"天";
		} catch (ParseException e) {
			e.printStackTrace();
		}
			
		Log.i("test", "count=============="+agenda.getRepeatrate());
		//再设置天的周期
		if(agenda.getRepeattype() == 0){
			// A repeatrate of 0 leaves the label as it was.
			if(agenda.getRepeatrate()!=1 && agenda.getRepeatrate()!=0){
				selectrate.setText("每"+agenda.getRepeatrate()+"天");
			}
			if(agenda.getRepeatrate()==1){
				selectrate.setText("每天");
			}
		}
		
		
		if(agenda.getRepeattype() == 1){
			selectrate.setText("每周");
			if(agenda.getRepeatrate()!=1){
				selectrate.setText("每"+agenda.getRepeatrate()+"周");
			}
			//设置选中了哪几天
			String text = "";
			// Uses the same bit reading as the submit path; for example, mask 21 appends
			// "，星期一星期三星期五".
			String stringArr = ""+Integer.toBinaryString(agenda.getRepeattime());
			char[] a = stringArr.toCharArray();	
			int i=0;
			for (int j = a.length-1;j>=0;j--){
				i++;
				if(i == 1&& (""+a[j]).equals("1")){
					text += "星期一";
				}
				if(i == 2&& (""+a[j]).equals("1")){
					text += "星期二";
				}
				if(i == 3&& (""+a[j]).equals("1")){
					text += "星期三";
				}
				if(i == 4&& (""+a[j]).equals("1")){
					text += "星期四";
				}
				if(i == 5&& (""+a[j]).equals("1")){
					text += "星期五";
				}
				if(i == 6&& (""+a[j]).equals("1")){
					text += "星期六";
				}
				if(i == 7&& (""+a[j]).equals("1")){
					text += "星期天";
				}
			}
			if(!TextUtils.isEmpty(text)){
				selectrate.setText(selectrate.getText().toString() + "，"+text);
			}
		}
		if(agenda.getRepeattype() == 2){
			selectrate.setText("每月");
			if(agenda.getRepeatrate()!=1){
				selectrate.setText("每"+agenda.getRepeatrate()+"月");
			}
				//选中某天或者最后一天
				if(agenda.getRepeatdate() == 0){
					selectrate.setText(selectrate.getText().toString() + text3);
				}
				if(agenda.getRepeatdate() == 1){
					selectrate.setText(selectrate.getText().toString() + "最后一天");
				}
			}
		if(agenda.getRepeattype() == 3){
			selectrate.setText("每年");
			if(agenda.getRepeatrate()!=1){
				selectrate.setText("每"+agenda.getRepeatrate()+"年");
			}
		}	
		// Adds the end condition: a count with "次" for type 2, or the end date text for type 3.
		if(agenda.getRepeatendtype() == 2){
			selectrate.setText(selectrate.getText().toString() +  "，"+agenda.getRepeatendcontent()+"次");
		}
		if(agenda.getRepeatendtype() == 3){
			selectrate.setText(selectrate.getText().toString() + "，"+agenda.getRepeatendcontent());
			
		}
	}

	@Override
	public void onSelected(PickTimeView view, long timeMillis) {
		// Ignores events from any picker other than the dialog's.
		if(view == pickTime)
		{
			 str1 = sdfTime1.format(timeMillis);
			 str2 = sdfTime2.format(timeMillis);
			 str3 = sdfTime3.format(timeMillis);
			 strpicked = sdfTime.format(timeMillis);
			// A start pick also updates agenda, so RateActivity sees the new start.
			if(click.equals("begin")){//开始时间
				strbegin = sdfTime.format(timeMillis);
				agenda.setBegin(strbegin);
			}else if(click.equals("end")){//结束时间
				strend = sdfTime.format(timeMillis);
			}  				
	}
}
}
