/*
 * Lets the user edit how an Agenda repeats and returns the choice to the caller. The choice covers
 * the unit (day, week, month or year), the interval, the weekdays or day of month, and when the
 * repetition ends. onCreate reads the "agenda" and "strbegin" extras, seeds the shared fields and
 * the summary line from the agenda, and registers this activity as click listener on every row and
 * button. Each row in onClick opens a picker with startActivityForResult. onActivityResult copies
 * the picked value into the shared fields (freStr, fre, weekStr, dateStr, endStr) and rebuilds the
 * summary from them. The confirm button packs those fields into the launching intent and finishes
 * with RESULT_OK, while cancel finishes without setting a result.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.Agenda;
import com.zalletia.saas.util.CommonTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * onClick serves as the single click handler and dispatches by view id.
 */
public class RateActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout rate;
	private TextView selectrate;
	private LinearLayout frequency;
	private RelativeLayout ll_number;
	private TextView fre_count;
	private LinearLayout week;
	private TextView tv_week;
	private LinearLayout mouth;
	private TextView tv_mouth;
	private RelativeLayout rl_week;
	private RelativeLayout rl_mouth;
	/**
	 * Request codes for the picker activities. onActivityResult matches on them to tell replies
	 * apart, so each must stay distinct.
	 */
	private final int selectRepeat = 1;
	private final int selectFre = 2;
	private final int selectWeek = 3;
	private final int selectNumber = 4;
	private final int selectMouth = 5;
	private final int chooseDate = 6;
	private ImageView chose_date;
	private Button off1;
	private Button off2;
	private Button off3;
	private LinearLayout date_click;
	private TextView number;
	private TextView tv_date;
	private Button bt_sure;
	private Button cancle;
	/**
	 * These three flags track the selected end option: forever (never ends), times (after a count)
	 * and time (until a date). The off1, off2 and off3 handlers set exactly one of them true, and
	 * onCreate switches from forever to the other flag for end types 2 and 3.
	 */
	private Boolean forever = true;
	private Boolean times = false;
	private Boolean time = false;
	private TextView tv_frequency;
	private TextView summary;
	/**
	 * Unit index sent to RepeatActivity: 0 day, 1 week, 2 month, 3 year. It is replaced by that
	 * activity's "select" result.
	 */
	private int select;
	/**
	 * Binary-string form of the agenda's repeat time, decoded into weekday names in onCreate.
	 */
	String weekcount;
	private Agenda agenda;
	/**
	 * weekStr is the weekday text placed after "，" in weekly summaries. dateStr is the
	 * day-of-month text appended directly after the unit in monthly summaries.
	 */
	private String weekStr;
	private String dateStr;
	/**
	 * Repeat interval. A value of 1 renders as "每" plus unit, and any other value as "每隔" plus the
	 * number plus unit.
	 */
	private int fre;
	/**
	 * Unit character 天, 周, 月 or 年. Every summary rebuild and the confirm handler branch on it.
	 */
	private String freStr;
	/**
	 * End clause appended last to every rebuilt summary.
	 */
	private String endStr;
	private TextView instruction;
	private String strbegin;
	/**
	 * Returned as "repeattime". It defaults to 1 when the agenda's value is 0, and the week
	 * picker's "count" result replaces it.
	 */
	private int weekcout;
	private int repeatdate;
	/**
	 * 1 means never, 2 after a number of times, 3 until a date, as set by off1, off2 and off3.
	 */
	private int repeatendtype;
	private String repeatendcontent;
	/**
	 * Value handed to the number picker as "count", and updated from its reply.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(RateActivity.this,"重复设置");
		setContentView(R.layout.activity_rate);
		// strbegin must be present and begin with a yyyy-MM-dd date, because it is both parsed and
		// split below.
		strbegin = getIntent().getStringExtra("strbegin");
		agenda = (Agenda) getIntent().getSerializableExtra("agenda");
		agenda.getBegin();

		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// parse reads only the leading yyyy-MM-dd part, so anything after it is ignored.
			// getDate returns the day of month, so a day of 15 gives "，第15天". On a parse failure
			// dateStr stays null.
			Date datetime = simpleDate.parse(strbegin);
			dateStr = "，第" + datetime.getDate() + "天";
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Default weekday text, used until a weekly agenda or the week picker supplies names.
		weekStr = "星期一";

		rate = (LinearLayout) findViewById(R.id.rate);
		selectrate = (TextView) findViewById(R.id.selectrate);
		frequency = (LinearLayout) findViewById(R.id.frequency);
		ll_number = (RelativeLayout) findViewById(R.id.ll_number);
		fre_count = (TextView) findViewById(R.id.fre_count);
		week = (LinearLayout) findViewById(R.id.week);

		instruction = (TextView) findViewById(R.id.instruction);

		// Shows only the text before the first space of strbegin, which is its date part.
		instruction.setText(strbegin.split(" ")[0]);

		mouth = (LinearLayout) findViewById(R.id.mouth);

		chose_date = (ImageView) findViewById(R.id.chose_date);
		chose_date.setOnClickListener(this);
		mouth.setOnClickListener(this);
		week.setOnClickListener(this);
		frequency.setOnClickListener(this);
		rate.setOnClickListener(this);
		ll_number.setOnClickListener(this);

		// Repeat types 0 to 3 map to the same select value, and any other type falls back to 0,
		// which means daily.
		if (agenda.getRepeattype() == 0) {
			select = 0;
		} else if (agenda.getRepeattype() == 1) {
			select = 1;
		} else if (agenda.getRepeattype() == 2) {
			select = 2;
		} else if (agenda.getRepeattype() == 3) {
			select = 3;
		} else {
			select = 0;
		}

		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_mouth = (TextView) findViewById(R.id.tv_mouth);
		off1 = (Button) findViewById(R.id.off1);
		off2 = (Button) findViewById(R.id.off2);
		off3 = (Button) findViewById(R.id.off3);
		date_click = (LinearLayout) findViewById(R.id.date_click);

		date_click.setOnClickListener(this);
		off1.setOnClickListener(this);
		off2.setOnClickListener(this);
		off3.setOnClickListener(this);

		rl_week = (RelativeLayout) findViewById(R.id.rl_week);
		rl_mouth = (RelativeLayout) findViewById(R.id.rl_mouth);

		tv_frequency = (TextView) findViewById(R.id.tv_frequency);
		number = (TextView) findViewById(R.id.number);
		tv_date = (TextView) findViewById(R.id.date);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// The end-date label shows the stored end date when the end type is 3 with non-empty
		// content. Otherwise it shows today as yyyy-MM-dd, so off3 always has a date to use.
		if (agenda.getRepeatendtype() == 3
				&& !TextUtils.isEmpty(agenda.getRepeatendcontent())) {
			tv_date.setText(agenda.getRepeatendcontent());
		} else {
			Date datestr = new Date();
			tv_date.setText(df.format(datestr));
		}

		summary = (TextView) findViewById(R.id.summary);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		cancle = (Button) findViewById(R.id.cancle);
		bt_sure.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// Empty, so the summary has no end clause until an end option or a picker reply sets one.
		endStr = "";
		// A repeat time of 0 becomes 1, the mask with only the lowest bit set. The weekday loop
		// reads that as 星期一, which matches the weekStr default.
		if (agenda.getRepeattime() == 0) {

			weekcout = 1;
		} else {
			weekcout = agenda.getRepeattime();
		}
		// End type 0 is treated as 1, which means never.
		if (agenda.getRepeatendtype() == 0) {

			repeatendtype = 1;
		} else {
			repeatendtype = agenda.getRepeatendtype();
		}
		repeatdate = agenda.getRepeatdate();
		// count takes the agenda's repeat rate, or 3 when that rate is 0.
		if (agenda.getRepeatrate() == 0) {
			count = 3;
		} else {
			count = agenda.getRepeatrate();
		}

		repeatendcontent = agenda.getRepeatendcontent();

		// freStr becomes 天 whenever select is 0, which includes unknown repeat types. The checks
		// below override it for types 1 to 3, so freStr is never null after onCreate.
		if (select == 0) {

			freStr = "天";
		}
		if (agenda.getRepeattype() == 1) {

			freStr = "周";
		}
		if (agenda.getRepeattype() == 2) {

			freStr = "月";
		}
		if (agenda.getRepeattype() == 3) {

			freStr = "年";
		}

		// An interval of 0 is treated as 1.
		if (agenda.getRepeatrate() == 0) {

			fre = 1;
		} else {
			fre = agenda.getRepeatrate();
		}

		if (agenda != null) {
			Log.i("test", "count==============" + agenda.getRepeatrate());
			// For daily repeats, the summary and the interval label are written only when the rate
			// is neither 0 nor 1. Otherwise the layout's own text stays.
			if (agenda.getRepeattype() == 0) {
				if (agenda.getRepeatrate() != 1
						&& agenda.getRepeatrate() != 0) {
					summary.setText("每" + agenda.getRepeatrate() + "天");
					fre_count.setText(agenda.getRepeatrate() + "");
				}
			}
			// The weekly summary starts as "每周" or "每N周", and the weekday row is made visible.
			if (agenda.getRepeattype() == 1) {
				summary.setText("每周");
				if (agenda.getRepeatrate() != 1) {
					summary.setText("每" + agenda.getRepeatrate() + "周");
				}
				fre_count.setText(agenda.getRepeatrate() + "");
				selectrate.setText("每周");
				tv_frequency.setText("周");
				rl_week.setVisibility(View.VISIBLE);

				// repeattime is a bit mask of weekdays, lowest bit first
				weekcount = Integer.toBinaryString(agenda.getRepeattime()) + "";
				// The string "0" means no weekday bits are set, so the placeholder label is kept
				// in that case.
				if (!weekcount.equals("0")) {
					tv_week.setText("");
				}

				Log.i("test", "================" + weekcount);

				char[] arr = weekcount.toCharArray();

				int j = 0;
				// Walks from the last character, which is the lowest bit, so j counts bit
				// positions from 1. Bit 1 replaces the label and bits 2 to 7 append to it, while
				// higher bits are ignored. Example: repeat time 5 gives "101". At i=2, j=1 reads
				// '1' and sets 星期一. j=2 reads '0' and skips. j=3 reads '1' and appends 星期三, giving
				// 星期一星期三.
				for (int i = arr.length - 1; i >= 0; i--) {

					Log.i("test", "=====" + i + "===========" + arr[i]);

					j++;
					if (j == 1 && ("" + arr[i]).equals("1")) {

						tv_week.setText("星期一");
					}
					if (j == 2 && ("" + arr[i]).equals("1")) {
						String s = tv_week.getText().toString();
						s += "星期二";
						tv_week.setText(s);
					}

					if (j == 3 && ("" + arr[i]).equals("1")) {
						String s = tv_week.getText().toString();
						s += "星期三";
						tv_week.setText(s);
					}

					if (j == 4 && ("" + arr[i]).equals("1")) {
						String s = tv_week.getText().toString();
						s += "星期四";
						tv_week.setText(s);
					}

					if (j == 5 && ("" + arr[i]).equals("1")) {
						String s = tv_week.getText().toString();
						s += "星期五";
						tv_week.setText(s);
					}
					if (j == 6 && ("" + arr[i]).equals("1")) {
						String s = tv_week.getText().toString();
						s += "星期六";
						tv_week.setText(s);
					}

					if (j == 7 && ("" + arr[i]).equals("1")) {
						String s = tv_week.getText().toString();
						s += "星期天";
						tv_week.setText(s);
					}

				}
				// For that example the summary becomes "每周，星期一星期三". weekStr takes the decoded
				// names so later rebuilds reuse them.
				summary.setText(summary.getText().toString() + "，"
						+ tv_week.getText().toString());
				weekStr = tv_week.getText().toString();

			}

			// For monthly repeats, repeatdate 0 appends dateStr (taken from strbegin) and 1
			// appends 最后一天. Other values append nothing.
			if (agenda.getRepeattype() == 2) {
				summary.setText("每月");
				if (agenda.getRepeatrate() != 1) {
					summary.setText("每" + agenda.getRepeatrate() + "月");
				}
				fre_count.setText(agenda.getRepeatrate() + "");
				selectrate.setText("每月");
				tv_frequency.setText("月");
				rl_mouth.setVisibility(View.VISIBLE);
				if (agenda.getRepeatdate() == 0) {
					tv_mouth.setText("某一天");
					summary.setText(summary.getText().toString() + dateStr);
				}

				if (agenda.getRepeatdate() == 1) {
					tv_mouth.setText("最后一天");
					summary.setText(summary.getText().toString() + "最后一天");
				}

			}

			// Yearly repeats fill the same labels as the weekly case but show no extra row.
			if (agenda.getRepeattype() == 3) {
				fre_count.setText(agenda.getRepeatrate() + "");
				selectrate.setText("每年");
				tv_frequency.setText("年");
				summary.setText("每年");
				if (agenda.getRepeatrate() != 1) {
					summary.setText("每"

					+ agenda.getRepeatrate() + "年");
				}
			}
			// For end type 2, the off2 box is checked and the number label shows the stored count.
			// The summary gains "，N次" and the flags switch to times.
			if (agenda.getRepeatendtype() == 2) {

				off1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
				off2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_chebox_checked));
				number.setText(agenda.getRepeatendcontent());

				summary.setText(summary.getText().toString() + "，"
						+ agenda.getRepeatendcontent() + "次");

				times = true;
				forever = false;
			}

			// For end type 3, the off3 box is checked and the summary gains "，" plus the stored
			// end date. The flags switch to time.
			if (agenda.getRepeatendtype() == 3) {
				off1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
				off3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_chebox_checked));
				summary.setText(summary.getText().toString() + "，"
						+ agenda.getRepeatendcontent());

				time = true;
				forever = false;

			}
		}

	}


	public void onClick(View v) {
		if (v.getId() == R.id.rate) {
			Intent i = new Intent(RateActivity.this, RepeatActivity.class);
			i.putExtra("select", select);
			startActivityForResult(i, selectRepeat);

		} else if (v.getId() == R.id.frequency) {
			// FrequencyActivity serves both the interval and the count pickers. The unused extra
			// is sent as -1, and the reply is read as "fre" under selectFre or as "count" under
			// selectNumber.
			Intent i = new Intent(RateActivity.this, FrequencyActivity.class);
			i.putExtra("fre", fre);
			i.putExtra("count", -1);
			startActivityForResult(i, selectFre);
		} else if (v.getId() == R.id.week) {
			// Sends the weekday label exactly as displayed.
			Intent i = new Intent(RateActivity.this, SelectWeekActivity.class);
			i.putExtra("week", tv_week.getText().toString());
			startActivityForResult(i, selectWeek);
		} else if (v.getId() == R.id.mouth) {
			Intent i = new Intent(RateActivity.this, SelectMouthActivity.class);
			i.putExtra("mouth", tv_mouth.getText().toString());
			startActivityForResult(i, selectMouth);
		} else if (v.getId() == R.id.ll_number) {
			Intent i = new Intent(RateActivity.this, FrequencyActivity.class);
			i.putExtra("count", count);
			i.putExtra("fre", -1);
			startActivityForResult(i, selectNumber);
		} else if (v.getId() == R.id.off1) {
			// The end type is stored on every click, but the checkbox images are redrawn only when
			// this option was not already selected.
			repeatendtype = 1;
			repeatendcontent = "从不";
			if (forever == false) {
				forever = true;
				times = false;
				time = false;
				off1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_chebox_checked));
				off2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
				off3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
			}
			endStr = "                                         ";
			// This six-way rebuild recurs in off2, off3 and onActivityResult. A weekly summary
			// adds "，" plus weekStr, and a monthly one adds dateStr. Example: fre 2, 周, weekStr
			// 星期一 and endStr "，3次" give "每隔2周，星期一，3次". Any format change must be repeated in every
			// copy.
			if (fre != 1) {
				if (freStr.equals("天") || freStr.equals("年")) {
					summary.setText("每隔" + fre + freStr + endStr);
				} else if (freStr.equals("周")) {
					summary.setText("每隔" + fre + freStr + "，" + weekStr + endStr);
				} else if (freStr.equals("月")) {
					summary.setText("每隔" + fre + freStr + dateStr + endStr);
				}
			} else {
				if (freStr.equals("天") || freStr.equals("年")) {
					summary.setText("每" + freStr + endStr);
				} else if (freStr.equals("周")) {
					summary.setText("每" + freStr + "，" + weekStr + endStr);
				} else if (freStr.equals("月")) {
					summary.setText("每" + freStr + dateStr + endStr);
				}
			}

		} else if (v.getId() == R.id.off2) {
			repeatendtype = 2;
			// Uses the count label as it stands when the option is clicked.
			repeatendcontent = number.getText().toString();
			if (times == false) {
				forever = false;
				times = true;
				time = false;
				off1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
				off2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_chebox_checked));
				off3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
			}
			// End clause with trailing spaces, which remain in the summary and therefore in the
			// returned "selectrate".
			endStr = "，" + number.getText().toString() + "次                      ";
			if (fre != 1) {
				if (freStr.equals("天") || freStr.equals("年")) {
					summary.setText("每隔" + fre + freStr + endStr);
				} else if (freStr.equals("周")) {
					summary.setText("每隔" + fre + freStr + "，" + weekStr + endStr);
				} else if (freStr.equals("月")) {
					summary.setText("每隔" + fre + freStr + dateStr + endStr);
				}
			} else {
				if (freStr.equals("天") || freStr.equals("年")) {
					summary.setText("每" + freStr + endStr);
				} else if (freStr.equals("周")) {
					summary.setText("每" + freStr + "，" + weekStr + endStr);

				} else if (freStr.equals("月")) {
					summary.setText("每" + freStr + dateStr + endStr);
				}
			}

		} else if (v.getId() == R.id.off3) {
			// repeatendcontent is not set here; the confirm handler reads it from the date label.
			repeatendtype = 3;
			if (time == false) {
				forever = false;
				times = false;
				time = true;
				off1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
				off2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.no_checked));
				off3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_chebox_checked));
			}
			// The end clause uses the date label's current text.
			endStr = "，直到" + tv_date.getText().toString();
			if (fre != 1) {
				if (freStr.equals("天") || freStr.equals("年")) {
					summary.setText("每隔" + fre + freStr + endStr);
				} else if (freStr.equals("周")) {
					summary.setText("每隔" + fre + freStr + "，" + weekStr + endStr);
				} else if (freStr.equals("月")) {
					summary.setText("每隔" + fre + freStr + dateStr + endStr);
				}
			} else {
				if (freStr.equals("天") || freStr.equals("年")) {
					summary.setText("每" + freStr + endStr);
				} else if (freStr.equals("周")) {
					summary.setText("每" + freStr + "，" + weekStr + endStr);
				} else if (freStr.equals("月")) {
					summary.setText("每" + freStr + dateStr + endStr);
				}
			}
		} else if (v.getId() == R.id.date_click) {
			Intent i = new Intent(RateActivity.this, ChooseDateActivity.class);
			startActivityForResult(i, chooseDate);
		} else if (v.getId() == R.id.cancle) {
			finish();
		} else if (v.getId() == R.id.bt_sure) {
			// The result goes back in the launching intent itself. repeattype is derived from
			// freStr, not from select.
			Bundle b = new Bundle();
			Intent i = getIntent();
			if (freStr.equals("天")) {
				b.putInt("repeattype", 0);
			}
			if (freStr.equals("周")) {
				b.putInt("repeattype", 1);
			}
			if (freStr.equals("月")) {
				b.putInt("repeattype", 2);
				// repeatdate is 1 when the month row shows 最后一天 and 0 when it shows 某一天.
				repeatdate = tv_mouth.getText().toString().equals("最后一天") ? 1 : 0;
			}
			if (freStr.equals("年")) {
				b.putInt("repeattype", 3);
			}
			// End content is recomputed from the live labels, so it matches what is displayed at
			// confirm time.
			if (repeatendtype == 1) {
				repeatendcontent = "从不";
			}
			if (repeatendtype == 2) {
				repeatendcontent = number.getText().toString();
			}
			if (repeatendtype == 3) {
				repeatendcontent = tv_date.getText().toString();
			}
			b.putInt("repeatrate", fre);
			b.putInt("repeattime", weekcout);
			// "selectrate" carries the summary text exactly as shown, including any padding.
			b.putString("selectrate", summary.getText().toString());
			b.putInt("repeatdate", repeatdate);
			b.putString("repeatendcontent", repeatendcontent);
			b.putInt("repeatendtype", repeatendtype);
			i.putExtras(b);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled, and any other result code leaves all state
		// unchanged. Each handled reply expects data with extras.
		switch (resultCode) {
		case RESULT_OK:
			// Both optional rows are hidden and then reshown for the chosen unit. endStr is
			// rebuilt from the count or date label when those options are active; otherwise it
			// keeps its last value. A title other than the four matched texts leaves freStr
			// unchanged, with both rows hidden.
			if (requestCode == selectRepeat) {
				Bundle b = data.getExtras();
				select = b.getInt("select");
				selectrate.setText(b.getString("title"));
				rl_week.setVisibility(View.GONE);
				rl_mouth.setVisibility(View.GONE);
				if (times == true) {
					endStr = "，" + number.getText().toString() + "次                      ";
				}
				if (time == true) {
					endStr = "，直到" + tv_date.getText().toString();
				}
				if (b.getString("title").equals("每天")) {
					tv_frequency.setText("天");
					freStr = "天";
					if (fre != 1) {
						summary.setText("每隔" + fre + freStr + endStr);
					} else {
						summary.setText("每" + freStr + endStr);
					}
				}
				if (b.getString("title").equals("每周")) {
					tv_frequency.setText("周");
					rl_week.setVisibility(View.VISIBLE);
					freStr = "周";
					if (fre != 1) {
						summary.setText("每隔" + fre + freStr + "，" + weekStr
								+ endStr);
					} else {
						summary.setText("每" + freStr + "，" + weekStr + endStr);
					}
				}
				if (b.getString("title").equals("每月")) {
					tv_frequency.setText("月");
					rl_mouth.setVisibility(View.VISIBLE);
					freStr = "月";
					if (fre != 1) {
						summary.setText("每隔" + fre + freStr + dateStr + endStr);
					} else {

						summary.setText("每" + freStr + dateStr + endStr);
					}
				}
				if (b.getString("title").equals("每年")) {
					tv_frequency.setText("年");
					freStr = "年";
					if (fre != 1) {
						summary.setText("每隔" + fre + freStr + endStr);
					} else {
						summary.setText("每" + freStr + endStr);
					}
				}

			}
			// The new interval is stored and shown, then the summary is rebuilt with the current
			// unit.
			if (requestCode == selectFre) {
				Bundle b = data.getExtras();
				fre = b.getInt("fre");
				Log.i("test", "..fre........" + fre);
				fre_count.setText(fre + "");
				if (fre != 1) {
					if (freStr.equals("天") || freStr.equals("年")) {
						summary.setText("每隔" + fre + freStr + endStr);
					} else if (freStr.equals("周")) {
						summary.setText("每隔" + fre + freStr + "，" + weekStr
								+ endStr);
					} else if (freStr.equals("月")) {
						summary.setText("每隔" + fre + freStr + dateStr + endStr);
					}
				} else {
					if (freStr.equals("天") || freStr.equals("年")) {
						summary.setText("每" + freStr + endStr);
					} else if (freStr.equals("周")) {
						summary.setText("每" + freStr + "，" + weekStr + endStr);
					} else if (freStr.equals("月")) {
						summary.setText("每" + freStr + dateStr + endStr);
					}
				}
			}
			// The label, weekStr and weekcout are updated together, so the summary and the
			// returned "repeattime" agree. A reply without "count" gives 0.
			if (requestCode == selectWeek) {
				Bundle b = data.getExtras();
				tv_week.setText(b.getString("week"));
				weekStr = b.getString("week");
				weekcout = b.getInt("count", 0);
				if (fre != 1) {
					summary.setText("每隔" + fre + freStr + "，" + weekStr + endStr);
				} else {

					summary.setText("每" + freStr + "，" + weekStr + endStr);
				}
			}
			// The picker's text replaces dateStr directly, so it is appended right after the unit
			// with no separator added here.
			if (requestCode ==selectMouth) {
				Bundle b = data.getExtras();
				tv_mouth.setText(b.getString("mouth"));
				dateStr = b.getString("mouth");
				if (fre != 1) {
					summary.setText("每隔" + fre + freStr + dateStr + endStr);
				} else {
					summary.setText("每" + freStr + dateStr + endStr);
				}
			}
			// The count is stored and displayed on every reply, but the summary is rebuilt only
			// while the count end option is active. This endStr has no trailing spaces, unlike the
			// one set in off2.
			if (requestCode == selectNumber) {
				Bundle b = data.getExtras();
				count = b.getInt("count");
				number.setText(b.getInt("count") + "");
				if (times == true) {
					endStr = "，" + b.getInt("count") + "次";
					if (fre != 1) {
						if (freStr.equals("天") || freStr.equals("年")) {
							summary.setText("每隔" + fre + freStr + endStr);
						} else if (freStr.equals("周")) {
							summary.setText("每隔" + fre + freStr + "，" + weekStr
									+ endStr);
						} else if (freStr.equals("月")) {
							summary.setText("每隔" + fre + freStr + dateStr + endStr);
						}
					} else {
						if (freStr.equals("天") || freStr.equals("年")) {
							summary.setText("每" + freStr + endStr);
						} else if (freStr.equals("周")) {
							summary.setText("每" + freStr + "，" + weekStr + endStr);
						} else if (freStr.equals("月")) {
							summary.setText("每" + freStr + dateStr + endStr);
						}
					}
				}
			}
			// The date label always updates. The summary changes only while the date end option is
			// active.
			if (requestCode == chooseDate) {
				Bundle b = data.getExtras();
				tv_date.setText(b.getString("time"));

				if (time == true) {
					endStr = "，直到" + b.getString("time");
					if (fre != 1) {
						if (freStr.equals("天") || freStr.equals("年")) {
							summary.setText("每隔" + fre + freStr + endStr);
						} else if (freStr.equals("周")) {
							summary.setText("每隔" + fre + freStr + "，" + weekStr
									+ endStr);
						} else if (freStr.equals("月")) {
							summary.setText("每隔" + fre + freStr + dateStr + endStr);
						}
					} else {
						if (freStr.equals("天") || freStr.equals("年")) {
							summary.setText("每" + freStr + endStr);
						} else if (freStr.equals("周")) {
							summary.setText("每" + freStr + "，" + weekStr + endStr);
						} else if (freStr.equals("月")) {
							summary.setText("每" + freStr + dateStr + endStr);
						}
					}
				}
			}

			break;
		}
	}

}
