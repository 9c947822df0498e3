/*
 * Edits an existing agenda entry passed in as a serialized Agenda. onCreate fills the form from
 * it; times are changed through a shared picker dialog, members through SelectLinkmanActivity and
 * repeat rules through RateActivity, whose results arrive in onActivityResult. Picked times flow
 * from onSelected into strbegin, strend and the str1 to str3 display strings, which the dialog's
 * confirm button then writes into the date and time views. Saving checks the form, works out a
 * repeat end from the repeat fields, sends an EditcalendarRequest through SaaSClient and on
 * success updates the local AgendaBean row. Deleting sends a SubmitAgendaRequestDto with action 3,
 * and the agenda field is kept in step with the repeat fields so SetText can redraw the summary.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.AgendaBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.EditCalendarReponse;
import com.zalletia.saas.remote.dtos.EditcalendarRequest;
import com.zalletia.saas.remote.dtos.ReservationresultReponse;
import com.zalletia.saas.remote.dtos.SubmitAgendaRequestDto;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.FlowLayout;
import com.zalletia.saas.widget.PickTimeView;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One listener serves the begin, end, back, confirm, rate, delete, cancel and save controls, told
 * apart by view id; the class also receives PickTimeView selections.
 */
@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" })
public class ReviseAppointActivity extends Activity implements
		View.OnClickListener, PickTimeView.onSelectedChangeListener {
	// Comma-terminated ids of the currently chosen members, such as "3,7,"; chip positions are
	// looked up in it and it is sent as userids on save.
	String ids = "";

	// The agenda's original member ids in the same form; built once in initChildViews and only
	// passed on to SelectLinkmanActivity.
	String oldids = "";
	// Comma-separated names returned by SelectLinkmanActivity, indexed in step with ids when the
	// chips are rebuilt.
	String nammes = "";
	DbHelper<AgendaBean> agendaBeanDB;
	private EditText title, instruction, remark;
	private LinearLayout begintime, endtime, rate;
	private TextView selectrate;
	private TextView time1, time2;
	private TextView date1, date2;
	private Dialog dialog;
	private Button cancle, btsure, delect;
	private Button wholeday, head_TitleBackBtn;
	// HH:mm texts of begin and end, restored into the time views when whole-day mode is turned
	// off.
	private String timeStr1, timeStr2;
	// True while the whole-day switch is on; it decides how picked times are laid out and is sent
	// as allday.
	private boolean forWholeday;
	private int userid;
	private String begWeek, endWeek;
	private Date begindate, enddate;
	private DateFormat fmt;
	// strbegin and strend hold the full yyyy-MM-dd HH:mm:ss begin and end sent on save; strpicked
	// is the last picked time in that form.
	private String strbegin, strend, strpicked;
	// Repeat settings taken from the agenda and replaced by RateActivity's result; they are sent
	// on save and drive the repeat end calculation.
	private int repeattype, repeatrate, repeattime, repeatdate, repeatendtype;
	private String repeatendcontent;
	private boolean repeat;
	private Agenda agenda;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_revise_appoint);
		forWholeday = false;
		sdfTime1 = new SimpleDateFormat("MM月dd日");
		sdfTime2 = new SimpleDateFormat("EEE");
		sdfTime3 = new SimpleDateFormat("HH:mm");
		sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		select = 0;
		// The agenda must be in the intent and non-null, since initView reads it at once.
		agenda = (Agenda) getIntent().getSerializableExtra("agenda");

		// initView runs after agenda is read because it fills remark and instruction from it.
		initView();
		repeat = agenda.isRepeat();
		title.setText(agenda.getTitle());
		repeatdate = agenda.getRepeatdate();
		repeatendtype = agenda.getRepeatendtype();
		repeatendcontent = agenda.getRepeatendcontent();
		initChildViews();
		repeattype = agenda.getRepeattype();
		userid = getIntent().getIntExtra("userid", 0);
		// Only the yyyy-MM-dd prefix is parsed; DateFormat.parse(String) ignores the trailing time
		// text.
		fmt = new SimpleDateFormat("yyyy-MM-dd");
		repeatrate = agenda.getRepeatrate();

		// If a begin or end string is empty, its calendar keeps the current time, so the weekday
		// label shows today's.
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		GregorianCalendar gc1 = (GregorianCalendar) Calendar.getInstance();
		try {
			if (!TextUtils.isEmpty(agenda.getBegin())) {
				begindate = fmt.parse(agenda.getBegin());
				gc.setTime(begindate);
			}
			if (!TextUtils.isEmpty(agenda.getEnd())) {
				enddate = fmt.parse(agenda.getEnd());
				gc1.setTime(enddate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// DAY_OF_WEEK counts Sunday as 1 through Saturday as 7; the chains below turn it into
		// short weekday labels.
		int week1 = gc.get(Calendar.DAY_OF_WEEK);
		int week2 = gc1.get(Calendar.DAY_OF_WEEK);

		if (week1 == 2) {
			begWeek = "周一";
		} else if (week1 == 3) {
			begWeek = "周二";
		} else if (week1 == 4) {
			begWeek = "周三";
		} else if (week1 == 5) {
			begWeek = "周四";
		} else if (week1 == 6) {
			begWeek = "周五";
		} else if (week1 == 7) {
			begWeek = "周六";
		} else if (week1 == 1) {
			begWeek = "周日";
		}

		if (week2 == 2) {
			endWeek = "周一";
		} else if (week2 == 3) {
			endWeek = "周二";
		} else if (week2 == 4) {
			endWeek = "周三";
		} else if (week2 == 5) {
			endWeek = "周四";
		} else if (week2 == 6) {
			endWeek = "周五";
		} else if (week2 == 7) {
			endWeek = "周六";
		} else if (week2 == 1) {
			endWeek = "周日";
		}

		// Begin and end are read as "yyyy-MM-dd HH:mm:ss": splitting on "-" gives the month as
		// part 1 and, before the space in part 2, the day, joined with 月 and 日. Whole-day mode
		// puts the weekday labels in the time views; timed mode shows the time there and appends
		// the weekday to the date.
		if (agenda.isAllday()) {
			wholeday.setBackgroundResource(R.drawable.turn);
			forWholeday = true;
			time1.setText(begWeek);
			time2.setText(endWeek);
			date1.setText(agenda.getBegin().split("-")[1]
					+ "月"
					+ agenda.getBegin().split("-")[2].split(" ")[0]
					+ "日");
			date2.setText(agenda.getEnd().split("-")[1]
					+ "月"
					+ agenda.getEnd().split("-")[2].split(" ")[0]
					+ "日");
		} else {
			wholeday.setBackgroundResource(R.drawable.off);
			forWholeday = false;
			time1.setText(agenda.getBegin().split(" ")[1]
					.substring(0, 5));
			time2.setText(agenda.getEnd().split(" ")[1].substring(0, 5));
			date1.setText(agenda.getBegin().split("-")[1] + "月"
					+ agenda.getBegin().split("-")[2].split(" ")[0]
					+ "日 " + begWeek);
			date2.setText(agenda.getEnd().split("-")[1] + "月"
					+ agenda.getEnd().split("-")[2].split(" ")[0] + "日 "
					+ endWeek);
			Log.i("test", "================"+agenda.getBegin().split(" ")[1].substring(0, 5));
		}

		// The time part after the space cut to five characters, so 09:30:00 becomes 09:30; these
		// seed the values the whole-day switch restores.
		timeStr1 = agenda.getBegin().split(" ")[1].substring(0, 5);
		timeStr2 = agenda.getEnd().split(" ")[1].substring(0, 5);
		strbegin = agenda.getBegin();
		strend = agenda.getEnd();
		repeattime = agenda.getRepeattime();

		agendaBeanDB = new DbHelper<AgendaBean>();
		// 设置控件的值
		if (agenda != null) {
			SetText();
		}

	}

	// Rebuilds the repeat summary in selectrate from agenda's repeat fields: a base label from
	// repeattype and repeatrate, then weekday names for weekly repeats, the day rule for monthly
	// repeats and the end rule from repeatendtype. Each step replaces or appends to the current
	// text, so their order matters. When no type branch sets a label, as for a daily type with
	// rate 0, the old text stays and only the end rule is appended.
	private void SetText() {
		String dateStr = "";

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date datetime = simpleDateFormat.parse(strbegin);
			// getDate gives the day of the month, used as the "day N" suffix for monthly repeats
			// with repeatdate 0.
			dateStr = "，第" + datetime.getDate() + "天";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String tv_week = "";
		Log.i("test", "count==============" + agenda.getRepeatrate());
		if (agenda.getRepeattype() == 0) {
			if (agenda.getRepeatrate() != 1 && agenda.getRepeatrate() != 0) {
				selectrate.setText("每" + agenda.getRepeatrate() + "天");
			}
			if (agenda.getRepeatrate() == 1) {
				selectrate.setText("每天");
			}

		}
		if (agenda.getRepeattype() == 1) {
			selectrate.setText("每周");
			if (agenda.getRepeatrate() != 1) {

				selectrate.setText("每" + agenda.getRepeatrate() + "周");

			}
			int j = 0;
			// repeattime is a weekday bit mask read from the lowest bit up, bit 0 being Monday and
			// bit 6 Sunday; for example 5 is binary 101, giving Monday then Wednesday.
			String weekcount = "" + Integer.toBinaryString(agenda.getRepeattime());
			char[] stringArr = weekcount.toCharArray();
			for (int i = stringArr.length - 1; i >= 0; i--) {
				j++;
				if (j==1&&(stringArr[i] + "").equals("1")) {
					tv_week += "星期一";
				}
				if (j==2&&(stringArr[i] + "").equals("1")) {
					tv_week += "星期二";
				}
				if (j==3&&(stringArr[i] + "").equals("1")) {
					tv_week += "星期三";
				}
				if (j==4&&(stringArr[i] + "").equals("1")) {
					tv_week += "星期四";
				}
				if (j==5&&(stringArr[i] + "").equals("1")) {
					tv_week += "星期五";
				}
				if (j==6&&(stringArr[i] + "").equals("1")) {
					tv_week += "星期六";
				}
				if (j==7&&(stringArr[i] + "").equals("1")) {
					tv_week += "星期天";
				}
			}

		}
		// tv_week is only filled for weekly repeats, so other types skip this.
		if (!TextUtils.isEmpty(tv_week)) {
			selectrate.setText(selectrate.getText().toString() + "，" + tv_week);
		}
		if (agenda.getRepeattype() == 2) {
			selectrate.setText("每月");
			if (agenda.getRepeatrate() != 1) {
				selectrate.setText("每" + agenda.getRepeatrate() + "月");

			}
			if (agenda.getRepeatdate() == 0) {
				selectrate.setText(selectrate.getText().toString()
						+ dateStr);
			}
			if (agenda.getRepeatdate() == 1) {
				selectrate.setText(selectrate.getText().toString() + "最后一天");
			}

		}
		if (agenda.getRepeattype() == 3) {
			selectrate.setText("每年");
			if (agenda.getRepeatrate() != 1) {
				selectrate.setText("每" + agenda.getRepeatrate() + "年");

			}
		}
		// End type 2 appends the occurrence count and type 3 the stored end text; other end types
		// add nothing.
		if (agenda.getRepeatendtype() == 2) {
			selectrate.setText(selectrate.getText().toString()
					+ "，" + agenda.getRepeatendcontent() + "次");

		}
		if (agenda.getRepeatendtype() == 3) {
			selectrate.setText(selectrate.getText().toString()
					+ "，" + agenda.getRepeatendcontent());
		}

	}

	ViewGroup.MarginLayoutParams lp;
	private FlowLayout mFlowLayout;

	// Fills the flow layout with a label, one chip per agenda user and an add icon, building ids
	// and oldids as it goes; it needs agenda set and runs once from onCreate.
	private void initChildViews() {
		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);

		// One shared margin set is used for every child of the flow layout, here and when the
		// chips are rebuilt.
		lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 15;
		lp.rightMargin = 5;
		lp.topMargin = 15;
		lp.bottomMargin = 15;

		TextView ts = new TextView(this);
		ts.setText("选择要预约的成员：");

		ts.setTextColor(Color.parseColor("#797979"));
		ts.setPadding(0, 8, 0, 0);
		mFlowLayout.addView(ts, lp);
		for (int i = 0; i < agenda.getUsers().size(); i++) {
			// i is copied to a final so the click listener can find this member's id by position
			// in ids.
			final int j = i;
			ids += agenda.getUsers().get(i).getUserId() + ",";
			oldids += agenda.getUsers().get(i).getUserId() + ",";
			TextView tv = new TextView(this);
			tv.setText(agenda.getUsers().get(i).getName());
			tv.setTextColor(Color.WHITE);
			tv.setSingleLine(true);
			 // Status 1, 2 and 3 each pick a flag background; any other status leaves the default.
			 if
			 (agenda.getUsers().get(i).getUserStatus()==1)
			 {
			 tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_03));
			 }
			 if
			 (agenda.getUsers().get(i).getUserStatus()==2)
			 {
			 tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_01));
			 }
			 if
			 (agenda.getUsers().get(i).getUserStatus()==3)
			 {
			 tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_02));
			 }

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(ReviseAppointActivity.this,
							LinkManDetailActivity.class);
					// ids is read at click time, so after a member change the position refers to
					// the new list.
					it.putExtra("userid", Integer.valueOf(ids.split(",")[j]));
					startActivity(it);
				}
			});
			mFlowLayout.addView(tv, lp);
		}

		// 添加增加成员的图标
		View view = getLayoutInflater().inflate(R.layout.image_add, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.image);
		mFlowLayout.addView(view, lp);
		// 点击成员的图标的监听
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(ReviseAppointActivity.this,
						SelectLinkmanActivity.class);
				it.putExtra("ids", ids);
				it.putExtra("oldids", oldids);
				// The result returns to onActivityResult under selectMan.
				startActivityForResult(it, selectMan);

			}
		});

	}

	// Request codes that onActivityResult uses to tell the member picker's result from the repeat
	// picker's.
	private final int selectMan = 1;
	private final int forrate = 2;

	// Looks up the form views, wires the shared click listener and fills remark and instruction
	// from agenda when they are not empty.
	private void initView() {

		gson = new Gson();
		title = (EditText) findViewById(R.id.title);

		instruction = (EditText) findViewById(R.id.instruction);
		remark = (EditText) findViewById(R.id.remark);
		begintime = (LinearLayout) findViewById(R.id.begin_time);
		endtime = (LinearLayout) findViewById(R.id.end_time);
		date1 = (TextView) findViewById(R.id.date1);
		date2 = (TextView) findViewById(R.id.date2);
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);

		begintime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		cancle = (Button) findViewById(R.id.cancle);
		delect = (Button) findViewById(R.id.delect);
		btsure = (Button) findViewById(R.id.btsure);
		cancle.setOnClickListener(this);
		btsure.setOnClickListener(this);
		delect.setOnClickListener(this);
		wholeday = (Button) findViewById(R.id.wholeday);
		head_TitleBackBtn = (Button) findViewById(R.id.head_TitleBackBtn);

		rate = (LinearLayout) findViewById(R.id.rate);
		selectrate = (TextView) findViewById(R.id.selectrate);
		if (!TextUtils.isEmpty(agenda.getRemark())) {
			remark.setText(agenda.getRemark());
		}
		if (!TextUtils.isEmpty(agenda.getInstruction())) {
			instruction.setText(agenda.getInstruction().toString());
		}

		rate.setOnClickListener(this);
		head_TitleBackBtn.setOnClickListener(this);

		// The switch flips forWholeday and rearranges the views: turning it on splits each date
		// view's text at the space, moving the first part into the time view and the second into
		// the date view; turning it off joins them back and restores timeStr1 and timeStr2.
		// Turning it on needs a space in each date text, or index 1 is out of range.
		wholeday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (forWholeday) {
					wholeday.setBackgroundResource(R.drawable.off);
					forWholeday = false;
					date1.setText(time1.getText().toString() + " "
							+ date1.getText().toString());
					date2.setText(time2.getText().toString() + " "
							+ date2.getText().toString());
					time1.setText(timeStr1);
					time2.setText(timeStr2);
				} else {
					wholeday.setBackgroundResource(R.drawable.turn);
					forWholeday = true;
					String s1 = date1.getText().toString();
					String s2 = date2.getText().toString();
					time1.setText(s1.split(" ")[0]);
					time2.setText(s2.split(" ")[0]);
					date1.setText(s1.split(" ")[1]);
					date2.setText(s2.split(" ")[1]);
				}

			}
		});

	}

	// Records which end, "begin" or "end", the open picker dialog is editing; onSelected and the
	// confirm button route their values by it.
	private String click;

	@Override
	public void onClick(View v) {
		// The dialog is built once and reused; click is set right after showing it, before any
		// selection can arrive.
		if (v.getId() == R.id.begin_time) {

			initDialog();
			dialog.show();
			click = "begin";
		}

		else if (v.getId() == R.id.end_time) {
			initDialog();
			dialog.show();
			click = "end";
		}
		if (v.getId() == R.id.head_TitleBackBtn) {

			finish();
		} else if (v.getId() == R.id.sure) {

			// The picker dialog's confirm button shares this listener; the dialog is closed first.
			dialog.cancel();
			// str1 stays null until the picker reports a first selection, so confirming without
			// one only closes the dialog.
			if (str1 != null) {
				if (click.equals("begin")) {

					// Whole-day mode puts the weekday into the date view and the month-day into
					// the time view; timed mode shows month-day with weekday in the date view and
					// HH:mm in the time view.
					if (forWholeday) {
						date1.setText(str2);
						time1.setText(str1);
					} else {
						date1.setText(str1 + " " + str2);
						time1.setText(str3);
					}
					timeStr1 = str3;
				} else if (click.equals("end")) {

					if (forWholeday) {
						date2.setText(str2);
						time2.setText(str1);
					} else {
						date2.setText(str1 + " " + str2);
						time2.setText(str3);
					}
					timeStr2 = str3;
					// strend was already set by onSelected; this copies the same picked value.
					strend = strpicked;
				}

			}

		} else if (v.getId() == R.id.rate) {

			// RateActivity gets the begin text, select and the whole agenda; its result returns
			// under forrate.
			Intent it = new Intent(this, RateActivity.class);
			it.putExtra("strbegin", strbegin);
			it.putExtra("select", select);
			Bundle b = new Bundle();
			b.putSerializable("agenda", agenda);
			it.putExtras(b);
			startActivityForResult(it, forrate);
		} else if (v.getId() == R.id.delect) {
			// Deletion sends action 3 with type 1 for this agenda id and user; on success the
			// local public message for the agenda is removed and the screen closes, otherwise a
			// toast reports the failure.
			SubmitAgendaRequestDto reservationRequest = new SubmitAgendaRequestDto();
			Log.i("test", "Id================" + agenda.getId());
			reservationRequest.setUserid(userid);
			reservationRequest.setAction(3);
			reservationRequest.setAgendaid(agenda.getId());
			reservationRequest.setType(1);
			T.showLoading(this, "正在加载数据，请稍后...");
			SaaSClient.Reservationresult(this, reservationRequest,
					new HttpResponseHandler<ReservationresultReponse>() {

						@Override
						public void onSuccess(
								ReservationresultReponse result) {
							T.hideLoading();
							if (result.isSuccess()) {
								MessageDbHelper messagedb = new MessageDbHelper();
								messagedb.deletePublicMessage(
										ReviseAppointActivity.this,
										agenda.getId());
								finish();
							} else {
								Toast.makeText(ReviseAppointActivity.this, "删除失败",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(int code, String error) {
							super.onFailure(code, error);
							T.hideLoading();
						}
					});

		}

		else if (v.getId() == R.id.cancle) {
			finish();
		} else if (v.getId() == R.id.btsure) {

			// Checks run in order: empty title, empty begin, then begin after end; the request is
			// only sent once all pass.
			EditcalendarRequest editcalendarRequest = new EditcalendarRequest();
			if (TextUtils.isEmpty(title.getText().toString())) {
				Toast.makeText(ReviseAppointActivity.this, "事件名称不能为空", Toast.LENGTH_LONG)
						.show();
			} else if (TextUtils.isEmpty(strbegin)) {
				Toast.makeText(ReviseAppointActivity.this, "开始时间不能为空",
						Toast.LENGTH_LONG).show();
			} else {
				Date datebegin = null;
				Date dateend = null;
				try {
					// Both are parsed with seconds, so strbegin and strend must be full yyyy-MM-dd
					// HH:mm:ss texts.
					datebegin = sdfTime.parse(strbegin);
					dateend = sdfTime.parse(strend);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (datebegin.getTime() > dateend.getTime()) {

					Toast.makeText(ReviseAppointActivity.this, "开始时间不能大于结束时间",
							Toast.LENGTH_LONG).show();
				} else {

					editcalendarRequest.setTitle(title.getText().toString());
					editcalendarRequest.setBegin(strbegin);
					editcalendarRequest.setEnd(strend);
					editcalendarRequest.setAllday(forWholeday);
					editcalendarRequest.setRepeat(repeat);
					editcalendarRequest.setInstruction(instruction.getText()
							.toString());
					editcalendarRequest.setRemark(remark.getText().toString());
					editcalendarRequest.setRepeattype(repeattype);
					// This 1 is replaced before sending by the setRepeatrate(repeatrate) call
					// further down.
					editcalendarRequest.setRepeatrate(1);
					editcalendarRequest.setRepeatbegin(strbegin);
					// The repeat end follows repeatendtype: type 1 puts it far ahead, type 2
					// counts occurrences from the end time and type 3 sends the stored text as is;
					// computed ends are sent as yyyy-MM-dd dates.
					if (repeat) {
						if (repeatendtype == 1) {

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							try {
								Date datetime = simpleDateFormat.parse(strend);
								// The leading (long) makes the whole product long: 86,400,000 ms
								// per day times 365 times 200 gives 6,307,200,000,000 ms, about
								// 200 years, far beyond int range.
								Date datetime1 = new Date(
										datetime.getTime()
												+ (long) 24
												* 60
												* 60
												* 1000
												* 365
												* 200);
								editcalendarRequest
										.setRepeatend(new SimpleDateFormat(
												"yyyy-MM-dd")
												.format(datetime1));

							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
						if (repeatendtype == 2) {
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date datetime1;
							try {
								// repeatendcontent holds the chosen number of times.
								int count = Integer.parseInt(repeatendcontent);
								if (repeattype == 0) {
									// For example count 5 with repeatrate 2 gives (5 − 1) × 2 = 8
									// days after the end time.
									Date datetime = simpleDateFormat
											.parse(strend);

									 // The first time is the begin itself, so the last comes
									 // (count-1) * repeatrate days after the end.
									 datetime1 = new Date(
											datetime.getTime()
													+ (long) (count - 1)
													* repeatrate * 24
													* 60 * 60 * 1000);
									editcalendarRequest
											.setRepeatend(new SimpleDateFormat(
													"yyyy-MM-dd")
													.format(datetime1));
								}
								if (repeattype == 1) {
									// zhouli stays true only if no picked weekday falls on or
									// after the begin's weekday. The loop walks repeattime's bits
									// from the lowest, j being the weekday number 1 to 7, and
									// getweek gives the begin's weekday on the same Monday-first
									// scale; a Wednesday begin (3) with only Monday picked (mask
									// 1) keeps zhouli true.
									boolean zhouli = true;
									Date datetime = simpleDateFormat
											.parse(strend);

									int week=getweek(strbegin);
									String weekcount = ""
											+ Integer.toBinaryString(agenda
													.getRepeattime());
									char[] stringArr = weekcount.toCharArray();
									Log.i("test", "stringArr=========" + weekcount);
									int j = 0;
									for (int i = stringArr.length - 1; i >= 0; i--) {
										j++;
										int repeate= getRepeateWeek(j,stringArr[i] + "");
										if (j>=week&&repeate!=0) {
											zhouli=false;
											break;
										}
									}
									// For example count 3 with repeatrate 1 adds 3 × 1 × 7 = 21
									// days to the end time.
									if (zhouli) {
										 // The first times fall in the next period, and the last
										 // still comes before count * repeatrate weeks.
										 datetime1 = new Date(
												datetime.getTime()
														+ (long) count
														* repeatrate * 7 * 24
														* 60 * 60 * 1000);
										editcalendarRequest
												.setRepeatend(new SimpleDateFormat(
														"yyyy-MM-dd")
														.format(datetime1));
										
										
									}else {
										// This adds count * repeatrate weeks, past the last time
										// of each picked weekday.
										datetime1 = new Date(
												datetime.getTime()
														+ (long) count
														* repeatrate * 7 * 24
														* 60 * 60 * 1000);
										editcalendarRequest
												.setRepeatend(new SimpleDateFormat(
														"yyyy-MM-dd")
														.format(datetime1));

									}

								}
								if (repeattype == 2) {
									// For example count 3 with repeatrate 1 gives 2 × 31 = 62 days
									// after the end time.
									Date datetime = simpleDateFormat
											.parse(strend);

									// The monthly offset is (count-1) * repeatrate months of at
									// most 31 days.
									datetime1 = new Date(
											datetime.getTime()
													+ (long) (count - 1)
													* repeatrate
													* 31
													* 24
													* 60
													* 60
													* 1000);
									editcalendarRequest
											.setRepeatend(new SimpleDateFormat(
													"yyyy-MM-dd")
													.format(datetime1));

								}
								if (repeattype == 3) {
									// For example count 2 with repeatrate 1 gives 366 days after
									// the end time.
									Date datetime = simpleDateFormat
											.parse(strend);

									// The yearly offset is (count-1) * repeatrate years of at
									// most 366 days.
									datetime1 = new Date(
											datetime.getTime()
													+ (long) (count - 1)
													* repeatrate
													* 366
													* 24
													* 60
													* 60
													* 1000);
									editcalendarRequest
											.setRepeatend(new SimpleDateFormat(
													"yyyy-MM-dd")
													.format(datetime1));
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
						if (repeatendtype == 3) {
							editcalendarRequest.setRepeatend(repeatendcontent);
						}

					} else {
						// Without repeat, the end is sent as the full end timestamp rather than a
						// date.
						editcalendarRequest.setRepeatend(strend);
					}
					editcalendarRequest.setRepeattime(repeattime);
					editcalendarRequest.setUserid(userid);

					// ids is sent with its trailing comma.
					editcalendarRequest.setUserids(ids);
					// The summary text currently shown in selectrate is sent as the repeat remark.
					editcalendarRequest.setRepeatremark(selectrate.getText()
							.toString());
					editcalendarRequest.setRepeatdate(repeatdate);
					editcalendarRequest.setId(agenda.getId());
					editcalendarRequest.setRepeatendtype(repeatendtype);
					editcalendarRequest.setRepeatendcontent(repeatendcontent);
					editcalendarRequest.setRepeatrate(repeatrate);

					T.showLoading(this, "正在加载数据，请稍后...");
					SaaSClient.editCalendar(this, editcalendarRequest,
							new HttpResponseHandler<EditCalendarReponse>() {

								@Override
								public void onSuccess(EditCalendarReponse result) {
									T.hideLoading();
									Log.i("test", "result==============" + result);
									// Only a true success updates the local copy and closes; a
									// false result just clears the loading indicator.
									if (result.getSuccess()) {
										// The stored bean is copied field by field from agenda,
										// whose repeat fields onActivityResult keeps in step;
										// users and properties are saved as JSON text.
										AgendaBean agendaBean = new AgendaBean();
										String user = gson.toJson(agenda.getUsers());
										String properties = gson
												.toJson(agenda.getProperties());
										agendaBean.setUsers(user);
										agendaBean.setProperties(properties);
										agendaBean.setName(agenda.getName());
										agendaBean.setTitle(agenda.getTitle());
										Log.i("test", "id============="
												+ agenda.getId());

										agendaBean.setId(agenda.getId());
										agendaBean.setAllday(agenda.isAllday());
										agendaBean.setRepeat(agenda.isRepeat());
										agendaBean.setBegin(agenda.getBegin());
										agendaBean.setEdit(agenda.isEdit());

										agendaBean.setCreatename(agenda.getCreatename());
										agendaBean.setCreater(agenda.getCreater());
										agendaBean.setEnd(agenda.getEnd());
										agendaBean.setInstruction(agenda.getInstruction());
										agendaBean.setRepeattype(agenda.getRepeattype());
										agendaBean.setRepeatrate(agenda.getRepeatrate());
										agendaBean.setRepeatbegin(agenda.getRepeatbegin());
										agendaBean.setRepeatend(agenda.getRepeatend());
										agendaBean.setRepeattime(agenda.getRepeattime());
										agendaBean.setViewurl(agenda.getViewurl());

										// Only the part of modified before its first space is
										// kept.
										agendaBean.setModified(agenda.getModified().split(" ")[0]);
										agendaBean.setRemark(agenda.getRemark());
										agendaBean.setType(agenda.getType());
										agendaBean.setName(agenda.getName());
										agendaBean.setRepeatdate(agenda.getRepeatdate());
										agendaBean.setUserid(agenda.getUserid());
										agendaBeanDB.update(ReviseAppointActivity.this, agendaBean);
										finish();
									}

								};

								@Override
								public void onFailure(int code, String error) {

									super.onFailure(code, error);
									T.hideLoading();
								};
							});

				}
			}
		}

	}

	// Returns the weekday number j when its bit is set, otherwise 0
	private int getRepeateWeek(int j, String s) {
		// A j above 7, or any bit text but "1", falls through to 0.
		if (j == 1 && s.equals("1")) {
			return 1;

		}
		if (j == 2 && s.equals("1")) {
			return 2;
		}
		if (j == 3 && s.equals("1")) {
			return 3;
		}
		if (j == 4 && s.equals("1")) {
			return 4;
		}
		if (j == 5 && s.equals("1")) {
			return 5;
		}
		if (j == 6 && s.equals("1")) {
			return 6;
		}
		if (j == 7 && s.equals("1")) {
			return 7;
		}
		return 0; 
	}

	// Turns the date part of time into a Monday-first weekday, 1 for Monday to 7 for Sunday, from
	// Calendar's Sunday-first DAY_OF_WEEK; if parsing fails mydate stays 0 and 0 is returned.
	private int getweek(String time) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
		int mydate = 0, week = 0;
		try {
			Date date = sdr.parse(time);
			Calendar cd = Calendar.getInstance();
			cd.setTime(date);
			mydate = cd.get(Calendar.DAY_OF_WEEK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mydate == 1) {
			week = 7;
		} else if (mydate == 2) {
			week = 1;
		} else if (mydate == 3) {
			week = 2;
		} else if (mydate == 4) {
			week = 3;
		} else if (mydate == 5) {
			week = 4;
		} else if (mydate == 6) {
			week = 5;
		} else if (mydate == 7) {
			week = 6;
		}
		return week;
	}

	// Builds the picker dialog only on first use: full width, content height, with the picker
	// reporting to onSelected and its confirm button routed to onClick.
	private void initDialog() {
		if (dialog == null) {
			dialog = new Dialog(ReviseAppointActivity.this,
					R.style.custom_dialog2);
			dialog.setCanceledOnTouchOutside(true);
			Window win = dialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.x = 0;
			params.y = -1;

			win.setAttributes(params);
			dialog.setContentView(R.layout.datatime);
			pickTime = (PickTimeView) dialog.findViewById(R.id.pickTime);
			pickTime.setViewType(PickTimeView.TYPE_PICK_TIME);
			pickTime.setOnSelectedChangeListener(this);

			TextView sure = (TextView) dialog.findViewById(R.id.sure);

			sure.setOnClickListener(this);
		}
	}

	// Formats for picked times: sdfTime1 month-day, sdfTime2 the weekday name in the default
	// locale, sdfTime3 HH:mm and sdfTime the full timestamp that is sent.
	SimpleDateFormat sdfTime1;

	SimpleDateFormat sdfTime2;

	SimpleDateFormat sdfTime3;
	SimpleDateFormat sdfTime;
	PickTimeView pickTime;

	// Passed to RateActivity; this class only ever sets it to 0.
	private int select;
	// Display texts of the last picked time in the sdfTime1, sdfTime2 and sdfTime3 formats.
	private String str1, str2, str3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves all state as it was.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == selectMan) {
				Bundle b = data.getExtras();
				// ids is replaced by the picker's list while oldids keeps the original members.
				ids = b.getString("ids");
				nammes = b.getString("nammes");
				Log.i("test", "..ids.........." + ids);
				mFlowLayout.removeAllViews();
				// The chips are rebuilt from names; an empty name is skipped but j still follows
				// i, so each chip stays aligned with the same position in ids.
				String[] names = nammes.split(",");
				TextView ts = new TextView(this);
				ts.setText("选择要预约的成员：");
				ts.setPadding(0, 8, 0, 0);
				ts.setTextColor(Color.parseColor("#797979"));
				mFlowLayout.addView(ts, lp);
				for (int i = 0; i < names.length; i++) {
					if (!TextUtils.isEmpty(names[i])) {
						final int j = i;
						TextView tv = new TextView(this);
						tv.setText(names[i]);
						Log.i("test", "..names[i].........." + names[i]);
						tv.setTextColor(Color.WHITE);
						// Every rebuilt chip gets the flag_03 background.
						tv.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.flag_03));
						tv.setSingleLine(true);

						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent it = new Intent(
										ReviseAppointActivity.this,
										LinkManDetailActivity.class);
								it.putExtra("userid",
										Integer.valueOf(ids.split(",")[j]));
								startActivity(it);
							}
						});
						mFlowLayout.addView(tv, lp);
					}
				}

				View view = getLayoutInflater().inflate(R.layout.image_add,
						null);
				ImageView imageview = (ImageView) view.findViewById(R.id.image);
				mFlowLayout.addView(view, lp);
				imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent it = new Intent(ReviseAppointActivity.this,
								SelectLinkmanActivity.class);
						it.putExtra("ids", ids);
						it.putExtra("oldids", oldids);
						// requestCode here equals selectMan, so later picks return to this same
						// branch.
						startActivityForResult(it, requestCode);

					}
				});

			} else if (requestCode == forrate) {

				// Each repeat setting is stored both in its field, for saving, and in agenda,
				// which SetText reads.
				Bundle b = data.getExtras();
				repeattype = b.getInt("repeattype");
				agenda.setRepeattype(repeattype);
				repeatrate = b.getInt("repeatrate");
				agenda.setRepeatrate(repeatrate);
				// repeattime and repeatdate default to 0 when missing.
				repeattime = b.getInt("repeattime", 0);
				agenda.setRepeattime(repeattime);
				repeatdate = b.getInt("repeatdate", 0);
				agenda.setRepeatdate(repeatdate);
				repeatendtype = b.getInt("repeatendtype");
				agenda.setRepeatendtype(repeatendtype);
				repeatendcontent = b.getString("repeatendcontent");
				agenda.setRepeatendcontent(repeatendcontent);
				selectrate.setText(b.getString("selectrate"));
				// Any result from RateActivity turns repeating on.
				repeat = true;
				if (agenda != null) {
					// SetText may replace the selectrate text set just above; that text is kept
					// only where no branch sets a new label.
					SetText();
				}

			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onSelected(PickTimeView view, long timeMillis) {
		// Only the dialog's picker is handled; the same instant is formatted four ways, and the
		// full form goes into strbegin or strend according to click.
		if (view == pickTime) {
			str1 = sdfTime1.format(Long.valueOf(timeMillis));
			str2 = sdfTime2.format(Long.valueOf(timeMillis));
			str3 = sdfTime3.format(Long.valueOf(timeMillis));
			strpicked = sdfTime.format(Long.valueOf(timeMillis));
			if (click.equals("begin")) {
				strbegin = sdfTime.format(Long.valueOf(timeMillis));
			} else if (click.equals("end")) {
				strend = sdfTime.format(Long.valueOf(timeMillis));
			}

		}

	}
}
