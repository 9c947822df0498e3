/*
 * Shows a month calendar and, for the chosen day, two lists: the user's agenda entries and pending
 * workflow items. Selecting a day sets the shared time string and calls getDate. getDate first
 * fills the agenda list from the local database, then asks the server through getagendaListView,
 * which stores new entries, rebuilds the same list and refreshes its adapter. Repeating entries
 * are matched against the day by getRepeateDates, getRepeateWeeks, getRepeateMouths or
 * getRepeateYears, chosen by repeattype 0 to 3, and each adds the agenda to the passed list on a
 * match. Pending items come first from JSON cached in preferences and are later replaced by a
 * worker-thread fetch handed back through the Handler.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.Agenda;
import com.zalletia.saas.calendar.CaldroidFragment;
import com.zalletia.saas.calendar.CaldroidListener;
import com.zalletia.saas.calendar.CalendarHelper;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.AgendaBean;
import com.zalletia.saas.net.OAJSONObject;
import com.zalletia.saas.net.Pushhttp;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.Agendas;
import com.zalletia.saas.remote.dtos.PendingAffairDetail;
import com.zalletia.saas.remote.dtos.Property;
import com.zalletia.saas.remote.dtos.Reservation;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkDayActivity extends FragmentActivity {
	private Context context;
	private CaldroidFragment caldroidFragment;
	/**
	 * Agendas shown for the selected day, backing adapter1; getDate and getagendaListView both
	 * clear and refill it, so it holds whatever the last of them produced.
	 */
	private List<Agenda> list;
	/**
	 * All pending items known so far: first those parsed from the cached infoText, then replaced
	 * wholesale by the worker fetch. It is filtered by nodeStartDate into
	 * pendingAffairDetailList1.
	 */
	private List<PendingAffairDetail> pendingAffairDetailList;
	/**
	 * Subset of pendingAffairDetailList whose nodeStartDate date part equals time; adapter2 reads
	 * it in reverse order.
	 */
	List<PendingAffairDetail> pendingAffairDetailList1;
	/**
	 * adapter1 backs the agenda section and adapter2 the pending section; getDate builds new ones
	 * on each call.
	 */
	private SimpleAdapter adapter1, adapter2;
	private Gson gson;
	/**
	 * Loaded from the "timeStr" preference and overwritten in memory with the selected day in
	 * onSelectDate; getagendaListView writes the preference itself, not this field.
	 */
	private String timeStr;
	private String infoText;
	/**
	 * When true the agenda section is added to agendaList; pushoalist does the same for the
	 * pending section. Both are re-read from preferences on returning from a child screen.
	 */
	private boolean worklist;
	/**
	 * Set to true just before starting a child screen from the header buttons or the agenda list;
	 * onResume then re-reads the flags, refreshes the badge and reloads the day.
	 */
	private boolean back = false;
	private boolean pushoalist;
	/**
	 * When true, the next getDate call starts a pending-items fetch and clears the flag; onResume
	 * sets it again, so each resume allows one more fetch.
	 */
	private boolean getpushoa = true;
	/**
	 * The selected day as yyyy-MM-dd, the form compared against the date part of begin,
	 * nodeStartDate and begin2.
	 */
	private String time;
	private View localView;
	private SharedPreferencesUtils sharedPreferencesUtils;
	/**
	 * Cached logged-in user, loaded on first use by getCurrent.
	 */
	private UserDto current;
	/**
	 * Local store of agenda rows looked up by id and userid; getDate reads rows by begin2 and
	 * getagendaListView inserts new ones.
	 */
	DbHelper<AgendaBean> agendaBeanDB;
	/**
	 * A second preferences helper, separate from the one behind getSharedPreferences; it holds the
	 * cached JSON, the list flags and timeStr.
	 */
	SharedPreferencesUtils prefs;
	/**
	 * Badge with the number of reservations that have status 1; hidden when there are none.
	 */
	private TextView messcount;
	private RelativeLayout rl_yuyue;
	private Button head_TitleBackBtn;
	private Button head_title_right, head_title_right2;
	/**
	 * Used here only from UI-thread callbacks (onCreate, onResume, onSelectDate), which matters
	 * because SimpleDateFormat is not thread-safe.
	 */
	final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Container that getDate empties and refills with the agenda section and then the pending
	 * section, each only if its flag is set.
	 */
	private LinearLayout agendaList;

	/**
	 * Colours two fixed offsets from today: 18 days back in blue and 16 days ahead in green, both
	 * with white text. Nothing is set while the fragment is null, so onCreate calls this only
	 * after creating it.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setCustomResourceForDates() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -18);
		Date blueDate = cal.getTime();
		// A fresh instance is taken so that the +16 offset counts from today, not from the -18
		// date.
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 16);
		Date greenDate = cal.getTime();
		if (caldroidFragment != null) {
			caldroidFragment.setBackgroundResourceForDate(R.color.blue,
					blueDate);
			caldroidFragment.setBackgroundResourceForDate(R.color.green,
					greenDate);
			caldroidFragment.setTextColorForDate(R.color.white, blueDate);
			caldroidFragment.setTextColorForDate(R.color.white, greenDate);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_theday);

		context = this;
		gson = new Gson();
		// The fragment is created before initview, which commits it into the layout, and before
		// setCustomResourceForDates.
		caldroidFragment = new CaldroidFragment();
		// time starts as today, so the first load shows today's items.
		time = formatter.format(new Date());
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so adding 1 passes a month from 1 to 12; for example
			// MONTH 0 becomes 1.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}
		setCustomResourceForDates();
		prefs = new SharedPreferencesUtils(this);
		timeStr = prefs.getValue("timeStr", "");
		infoText = prefs.getValue("infoText", "");
		worklist = prefs.getValue(SharedPreferencesConstant.worklist, true);
		pushoalist = prefs.getValue(SharedPreferencesConstant.pushoslist, true);
		pendingAffairDetailList = new ArrayList<PendingAffairDetail>();
		// initview must run before getDate, because it creates list, agendaList and messcount,
		// which getDate and the callbacks below use.
		initview();
		// Created before getDate, which queries it.
		agendaBeanDB = new DbHelper<AgendaBean>();

		Log.i("test", "infoText=============" + infoText);
		// infoText is a cached server response. The entries of result.newList are decoded only
		// when its "sucess" flag is true, and a JSONException leaves the list empty or partly
		// filled.
		if (!TextUtils.isEmpty(infoText)) {
			try {
				OAJSONObject jsonInfo = new OAJSONObject(infoText);
				if (jsonInfo.getBoolean("sucess")) {
					JSONArray jsonObjs = jsonInfo.getJSONObject("result")
							.getJSONArray("newList");
					if (jsonObjs != null) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							PendingAffairDetail result = gson.fromJson(jsonObjs
									.opt(i).toString(),
									PendingAffairDetail.class);
							// Keeps only the four process types that are shown in the day view. An
							// entry with a null processName matches none of them and is skipped.
							if ("出差申请单".equals(result.getProcessName())
									|| "加补班申请表".equals(result.getProcessName())
									|| "请假单".equals(result.getProcessName())
									|| "报销单".equals(result.getProcessName())) {
								pendingAffairDetailList.add(result);
							}
						}

					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// Loads today's lists; this also starts the first pending-items fetch, because getpushoa
		// starts as true.
		getDate(time);
		// Counts reservations with status 1 to drive the badge; a null agenda list in the response
		// leaves the badge as it is.
		SaaSClient.getreservationList(this, getCurrent().getUserid(), "", "0",
				new HttpResponseHandler<Agendas>() {

					@Override
					public void onSuccess(Agendas result) {
						int count = 0;
						if (result.getAgendas() != null) {
							for (int i = 0; i < result.getAgendas().size(); i++) {
								if (result.getAgendas().get(i).getStatus() == 1) {
									count++;
								}
							}
							if (count == 0) {
								messcount.setVisibility(View.GONE);
							} else {
								messcount.setVisibility(View.VISIBLE);
								messcount.setText(count + "");
							}
						}

					}

					@Override
					public void onFailure(int code, String error) {

						super.onFailure(code, error);
					}
				});

		// Each launcher below sets back so that onResume reloads the day on return.
		rl_yuyue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(WorkDayActivity.this,
						AppointmentActivity.class);
				back = true;
				intent.putExtra("time", "");
				startActivity(intent);

			}
		});

		head_title_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkDayActivity.this,
						CreateAffairActivity.class);
				back = true;
				intent.putExtra("userid", getCurrent().getUserid());
				startActivity(intent);

			}
		});
		head_title_right2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkDayActivity.this,
						SchedulesourceActivity.class);
				back = true;
				startActivity(intent);

			}
		});

	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread; message 0 redraws the pending section after a fetch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter2.notifyDataSetChanged();
				break;

			}
		}
	};

	/**
	 * Starts networkTask on a new thread on each call; getDate calls this at most once per
	 * getpushoa reset.
	 */
	private void getPushoaList() {
		new Thread(networkTask).start();

	}

	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread and only fetches there. The lists read by adapter2 are
			// replaced on the UI thread, because views and their data must not be touched off
			// the UI thread.
			final List<PendingAffairDetail> fetched = Pushhttp.queryPendingAffairList("",
					getCurrent().getUsername() + "@" + getCurrent().getEid()
							+ ".com", prefs);
			handler.post(new Runnable() {
				@Override
				public void run() {
					pendingAffairDetailList = fetched;
					pendingAffairDetailList1 = new ArrayList<PendingAffairDetail>();
					// Filtering uses time as it is when this runs on the UI thread, so a day
					// selected during the fetch is the one matched.
					for (int i = 0; i < pendingAffairDetailList.size(); i++) {
						if (pendingAffairDetailList.get(i).getNodeStartDate()
								.split(" ")[0].equals(time)) {
							pendingAffairDetailList1.add(pendingAffairDetailList.get(i));
						}
					}
				}
			});
			// The empty message is queued on the same looper after the posted swap, so adapter2 is
			// notified only after pendingAffairDetailList1 has been rebuilt.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Fetches the user's agendas from the server, adds unseen active ones to the local store, and
	 * rebuilds list for the given day from the server result, replacing what getDate loaded from
	 * the database.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getagendaListView(final String time) {
		RequestParams params = new RequestParams();
		params.add("userid", getCurrent().getUserid() + "");
		params.add("timestamp", "");
		SaaSClient.getagendaList(context, getCurrent().getUserid(), "",
				new HttpResponseHandler<Agendas>() {

					@Override
					public void onSuccess(Agendas result) {
						if (result.getAgendas() != null) {
							for (int i = 0; i < result.getAgendas().size(); i++) {
								// Each server agenda is copied into a database row; users and
								// properties are stored as JSON strings, which getDate decodes
								// back with TypeToken.
								AgendaBean agendaBean = new AgendaBean();
								String user = gson.toJson(result.getAgendas()
										.get(i).getUsers());
								String properties = gson.toJson(result
										.getAgendas().get(i).getProperties());
								agendaBean.setUsers(user);
								agendaBean.setProperties(properties);
								agendaBean.setName(result.getAgendas().get(i)
										.getName());
								agendaBean.setTitle(result.getAgendas().get(i)
										.getTitle());
								Log.i("test", "id============="
										+ result.getAgendas().get(i).getId());
								agendaBean.setId(result.getAgendas().get(i)
										.getId());
								agendaBean.setAllday(result.getAgendas().get(i)
										.isAllday());
								agendaBean.setRepeat(result.getAgendas().get(i)
										.isRepeat());
								agendaBean.setBegin(result.getAgendas().get(i)
										.getBegin());
								// begin2 keeps only the date part of begin, so "yyyy-MM-dd
								// HH:mm:ss" gives "yyyy-MM-dd"; getDate queries rows by this
								// field.
								agendaBean.setBegin2(result.getAgendas().get(i)
										.getBegin().split(" ")[0]);
								agendaBean.setEdit(result.getAgendas().get(i)
										.isEdit());
								agendaBean.setCreatename(result.getAgendas()
										.get(i).getCreatename());
								agendaBean.setCreater(result.getAgendas()
										.get(i).getCreater());
								agendaBean.setEnd(result.getAgendas().get(i)
										.getEnd());
								agendaBean.setInstruction(result.getAgendas()
										.get(i).getInstruction());
								agendaBean.setRepeattype(result.getAgendas()
										.get(i).getRepeattype());
								agendaBean.setRepeatrate(result.getAgendas()
										.get(i).getRepeatrate());
								agendaBean.setRepeatbegin(result.getAgendas()
										.get(i).getRepeatbegin());
								agendaBean.setRepeatend(result.getAgendas()
										.get(i).getRepeatend());
								agendaBean.setRepeattime(result.getAgendas()
										.get(i).getRepeattime());
								agendaBean.setViewurl(result.getAgendas()
										.get(i).getViewurl());
								agendaBean.setModified(result.getAgendas()
										.get(i).getModified());
								agendaBean.setRemark(result.getAgendas()
										.get(i).getRemark());
								agendaBean.setType(result.getAgendas().get(i)
										.getType());
								agendaBean.setName(result.getAgendas().get(i)
										.getName());
								agendaBean.setRepeatdate(result.getAgendas()
										.get(i).getRepeatdate());
								agendaBean.setRepeatremark(result.getAgendas()
										.get(i).getRepeatremark());
								agendaBean.setUserid(getCurrent().getUserid());
								agendaBean.setRepeatendtype(result.getAgendas()
										.get(i).getRepeatendtype());
								agendaBean.setRepeatendcontent(result
										.getAgendas().get(i)
										.getRepeatendcontent());
								agendaBean.setAgendastatus(result.getAgendas()
										.get(i).getAgendastatus());
								agendaBean.setStatus(result.getAgendas().get(i)
										.getStatus());

								// The lookup uses both id and userid, so the same agenda id stored
								// for another user does not count as present.
								Map<String, Object> where = new HashMap<String, Object>();
								where.put("id", result.getAgendas().get(i)
										.getId());
								where.put("userid", getCurrent().getUserid());
								AgendaBean agendaBean1 = agendaBeanDB
										.queryOne(WorkDayActivity.this,
												AgendaBean.class, where);
								// Only agendas with agendastatus 1 that are not yet stored are
								// inserted; an existing row is left unchanged even if the server
								// copy differs.
								if (agendaBean1 == null
										&& result.getAgendas().get(i)
												.getAgendastatus() == 1) {
									agendaBeanDB.create(WorkDayActivity.this,
											agendaBean);
								}

								// For agendastatus 2 with a stored row, the public message with
								// that agenda id is deleted; the agenda row itself stays.
								if (result.getAgendas().get(i).getAgendastatus() == 2
										&& agendaBean1 != null) {
									MessageDbHelper messagedb = new MessageDbHelper();
									messagedb.deletePublicMessage(
											WorkDayActivity.this,
											result.getAgendas().get(i).getId());
								}
							}
							// The modified value of the last agenda in server order is saved as
							// "timeStr"; an empty result leaves the stored value as it was.
							if (result.getAgendas().size() > 0) {
								prefs.setValue(
										"timeStr",
										result.getAgendas()
												.get(result.getAgendas().size() - 1)
												.getModified());
							}

							Log.i("test", "result==============" + result);
							// Cleared only once the server answers, so the list loaded from the
							// database stays on screen until then, and on failure it is kept.
							list.clear();

							for (int i = 0; i < result.getAgendas().size(); i++) {
								if (result.getAgendas().get(i).getBegin()
										.split(" ")[0].equals(time)) {
									// The double negation reads as agendastatus == 1: only active,
									// non-repeating agendas with status 0, 2 or 4 that begin on
									// the day are added here.
									if (!(result.getAgendas().get(i)
											.getAgendastatus() != 1)) {
										if (result.getAgendas().get(i)
												.getStatus() == 0
												|| result.getAgendas().get(i)
														.getStatus() == 2
												|| result.getAgendas().get(i)
														.getStatus() == 4) {

											if (!result.getAgendas().get(i)
													.isRepeat()) {
												list.add(result.getAgendas()
														.get(i));

											}
										}
									}
								}
								// Active repeating agendas are tested whatever day they begin on;
								// repeattype 0, 1, 2 and 3 select getRepeateDates,
								// getRepeateWeeks, getRepeateMouths and getRepeateYears. A
								// ParseException skips only that agenda.
								if (result.getAgendas().get(i).getAgendastatus() == 1) {
									if (result.getAgendas().get(i).isRepeat()) {
										if (result.getAgendas().get(i)
												.getStatus() == 0
												|| result.getAgendas().get(i)
														.getStatus() == 2
												|| result.getAgendas().get(i)
														.getStatus() == 4) {

											if (result.getAgendas().get(i)
													.getRepeattype() == 1) {
												try {
													getRepeateWeeks(result
															.getAgendas()
															.get(i), time, list);
												} catch (ParseException e) {

													e.printStackTrace();
												}
											}
											if (result.getAgendas().get(i)
													.getRepeattype() == 0) {
												try {
													getRepeateDates(result
															.getAgendas()
															.get(i), time, list);
												} catch (ParseException e) {

													e.printStackTrace();
												}
											}
											if (result.getAgendas().get(i)
													.getRepeattype() == 2) {
												try {
													getRepeateMouths(result
															.getAgendas()
															.get(i), time, list);
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}
											if (result.getAgendas().get(i)
													.getRepeattype() == 3) {
												try {
													getRepeateYears(result
															.getAgendas()
															.get(i), time, list);
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}

										}
									}
								}
							}
						}
						// Runs even when the agenda list in the response is null, redrawing
						// whatever list now holds.
						adapter1.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int code, String error) {

						super.onFailure(code, error);
					}
				});

	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	protected void onResume() {
		super.onResume();
		// selected remembers the day shown before resuming; time is then reset to today and the
		// calendar moves to today. Without back, the lists reload only if the earlier day was not
		// today, for example after the user picked another day.
		String selected = time;
		time = formatter.format(new Date());
		DateTime fromDateTime = CalendarHelper.convertDateToDateTime(new Date());
		caldroidFragment.setSelectDate(fromDateTime);
		// back is set before launching any child screen. After returning from one of them the
		// preference flags are re-read first; otherwise the day is reloaded only if it changed.
		if (back) {
			worklist = prefs.getValue(SharedPreferencesConstant.worklist, true);
			pushoalist = prefs.getValue(SharedPreferencesConstant.pushoslist,
					true);
			// Same badge refresh as in onCreate, so reservation changes made in a child screen
			// appear.
			SaaSClient.getreservationList(this, getCurrent().getUserid(), "",
					"0", new HttpResponseHandler<Agendas>() {

						@Override
						public void onSuccess(Agendas result) {
							int count = 0;
							if (result.getAgendas() != null) {
								for (int i = 0; i < result.getAgendas().size(); i++) {
									if (result.getAgendas().get(i).getStatus() == 1) {
										count++;
									}
								}
								if (count == 0) {
									messcount.setVisibility(View.GONE);
								} else {
									messcount.setVisibility(View.VISIBLE);
									messcount.setText(count + "");
								}
							}

						}

						@Override
						public void onFailure(int code, String error) {

							super.onFailure(code, error);
						}
					});
			getDate(time);
		} else if (!time.equals(selected)) {
			getDate(time);
		}
		// Set after any reload here, so that reload used the old value and the next getDate call
		// fetches pending items again.
		getpushoa = true;

	}

	/**
	 * Rebuilds both sections for the given day. The local query returns only rows whose begin2
	 * equals the day, so repeating agendas that began on another day appear only after
	 * getagendaListView answers. It then builds the pending section from pendingAffairDetailList
	 * and starts a fetch if getpushoa allows.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getDate(String time) {
		// Emptied first, because each call inflates and adds new section views.
		agendaList.removeAllViews();
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("begin2", time);
		where.put("userid", getCurrent().getUserid());
		List<AgendaBean> agendaBeanList = agendaBeanDB.queryForFieldValues(
				this, AgendaBean.class, where);
		list.clear();
		if (agendaBeanList != null) {
			for (int i = 0; i < agendaBeanList.size(); i++) {
				Agenda agenda = new Agenda();
				String users = agendaBeanList.get(i).getUsers();
				String properties = agendaBeanList.get(i).getProperties();
				// Users and properties were stored as JSON strings; TypeToken gives Gson the
				// generic list type, so the elements come back as Reservation and Property
				// objects.
				Type type = new TypeToken<List<Reservation>>() {
				}.getType();
				List<Reservation> reservationlist = gson
						.fromJson(users, type);
				Type type2 = new TypeToken<List<Property>>() {
				}.getType();
				List<Property> propertieslist = gson.fromJson(properties,
						type2);
				agenda.setUsers(reservationlist);
				agenda.setProperties(propertieslist);
				agenda.setName(agendaBeanList.get(i).getName());
				agenda.setTitle(agendaBeanList.get(i).getTitle());
				agenda.setId(agendaBeanList.get(i).getId());
				agenda.setAllday(agendaBeanList.get(i).isAllday());
				agenda.setRepeat(agendaBeanList.get(i).isRepeat());
				agenda.setBegin(agendaBeanList.get(i).getBegin());
				agenda.setEdit(agendaBeanList.get(i).isEdit());
				agenda.setCreatename(agendaBeanList.get(i).getCreatename());
				agenda.setCreater(agendaBeanList.get(i).getCreater());
				agenda.setEnd(agendaBeanList.get(i).getEnd());
				agenda.setInstruction(agendaBeanList.get(i).getInstruction());
				agenda.setRepeattype(agendaBeanList.get(i).getRepeattype());
				agenda.setRepeatrate(agendaBeanList.get(i).getRepeatrate());
				agenda.setRepeatbegin(agendaBeanList.get(i).getRepeatbegin());
				agenda.setRepeatend(agendaBeanList.get(i).getRepeatend());
				agenda.setRepeattime(agendaBeanList.get(i).getRepeattime());
				agenda.setViewurl(agendaBeanList.get(i).getViewurl());
				agenda.setModified(agendaBeanList.get(i).getModified());
				agenda.setRemark(agendaBeanList.get(i).getRemark());
				agenda.setType(agendaBeanList.get(i).getType());
				agenda.setName(agendaBeanList.get(i).getName());
				agenda.setRepeatdate(agendaBeanList.get(i).getRepeatdate());
				agenda.setUserid(getCurrent().getUserid());
				agenda.setRepeatremark(agendaBeanList.get(i).getRepeatremark());
				agenda.setRepeatendtype(agendaBeanList.get(i)
						.getRepeatendtype());
				agenda.setRepeatendcontent(agendaBeanList.get(i)
						.getRepeatendcontent());
				agenda.setStatus(agendaBeanList.get(i).getStatus());
				agenda.setAgendastatus(agendaBeanList.get(i).getAgendastatus());
				// Same filter as for server data: agendastatus 1 with status 0, 2 or 4, and
				// non-repeating ones are added directly.
				if (agenda.getAgendastatus() == 1) {
					if (agenda.getStatus() == 0 || agenda.getStatus() == 2
							|| agenda.getStatus() == 4) {
						if (!agenda.isRepeat()) {
							list.add(agenda);
						}
					}
				}
				// Repeating rows are added only if their rule matches; for example, a monthly
				// agenda in month-end mode is not added on its own begin day.
				if (agenda.isRepeat()) {
					if (agenda.getAgendastatus() == 1) {
						if (agenda.getStatus() == 0 || agenda.getStatus() == 2
								|| agenda.getStatus() == 4) {
							if (agenda.getRepeattype() == 1) {
								try {
									getRepeateWeeks(agenda, time, list);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if (agenda.getRepeattype() == 0) {
								try {
									getRepeateDates(agenda, time, list);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if (agenda.getRepeattype() == 2) {
								try {
									getRepeateMouths(agenda, time, list);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if (agenda.getRepeattype() == 3) {
								try {
									getRepeateYears(agenda, time, list);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// The agenda section is built only when the query returned a list, and it is attached
			// only if worklist is set, though the adapter is created either way.
			View localView = getLayoutInflater().inflate(R.layout.item_agenda,
					agendaList, false);
			MyListView lv_agenda = (MyListView) localView
					.findViewById(R.id.lv_agenda);
			adapter1 = new SimpleAdapter(this, null,
					R.layout.list_item_affair, null, null) {
				@Override
				public int getCount() {
					// The size is read live from list, so a later refill by getagendaListView
					// appears after notifyDataSetChanged.
					return list.size();
				}

				@SuppressLint("InflateParams")
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = LayoutInflater.from(WorkDayActivity.this)
							.inflate(R.layout.list_item_affair, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView time = (TextView) view.findViewById(R.id.time);
					if (list.get(position).isAllday()) {
						time.setText("全天");
					} else {
						// begin is expected as "date time"; split(" ")[1].substring(0, 5) keeps
						// hours and minutes, so "09:30:00" gives "09:30". All-day agendas show a
						// fixed label instead.
						if (!TextUtils.isEmpty(list.get(position).getBegin())) {
							time.setText(list.get(position).getBegin()
									.split(" ")[1].substring(0, 5));
						}

					}
					title.setText(list.get(position).getTitle());
					return view;
				}
			};
			lv_agenda.setAdapter(adapter1);

			if (worklist) {
				agendaList.addView(localView);
			}
			lv_agenda.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Type 0 opens the detail screen, and type 1 opens the revise screen with the
					// user id; any other type does nothing on tap.
					if (list.get(position).getType() == 0) {
						Intent intent = new Intent(WorkDayActivity.this,
								AgendaDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("agenda",
								(Serializable) list.get(position));
						intent.putExtras(bundle);
						back = true;
						startActivity(intent);
					} else if (list.get(position).getType() == 1) {
						Intent intent = new Intent(WorkDayActivity.this,
								ReviseAppointActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("agenda",
								(Serializable) list.get(position));
						bundle.putInt("userid", getCurrent().getUserid());
						intent.putExtras(bundle);
						back = true;
						startActivity(intent);
					}
				}
			});
		}

		// Starts the server refresh; its callback later replaces list and notifies adapter1.
		getagendaListView(time);
		// Rebuilt from the current pendingAffairDetailList, so cached or last-fetched items show
		// at once.
		pendingAffairDetailList1 = new ArrayList<PendingAffairDetail>();
		for (int i = 0; i < pendingAffairDetailList.size(); i++) {
			if (pendingAffairDetailList.get(i).getNodeStartDate().split(" ")[0]
					.equals(time)) {
				pendingAffairDetailList1.add(pendingAffairDetailList.get(i));
			}
		}

		localView = getLayoutInflater().inflate(R.layout.item_agenda,
				agendaList, false);
		MyListView lv_agenda = (MyListView) localView
				.findViewById(R.id.lv_agenda);

		adapter2 = new SimpleAdapter(this, null, R.layout.list_item_affair,
				null, null) {
			@Override
			public int getCount() {
				return pendingAffairDetailList1.size();
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are shown in reverse: position 0 maps to the last element, so with 3 items
				// positions 0, 1 and 2 read indices 2, 1 and 0. The click handler below applies
				// the same mapping.
				int i = pendingAffairDetailList1.size() - 1 - position;
				View view = LayoutInflater.from(WorkDayActivity.this).inflate(
						R.layout.list_item_affair, null);

				TextView title = (TextView) view.findViewById(R.id.title);
				TextView time = (TextView) view.findViewById(R.id.time);
				ImageView color = (ImageView) view.findViewById(R.id.color);
				color.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yuan_lv));
				if (!TextUtils.isEmpty(pendingAffairDetailList1.get(i)
						.getNodeStartDate())) {
					time.setText(pendingAffairDetailList1.get(i)
							.getNodeStartDate().split(" ")[1].substring(0, 5));
				}
				title.setText(pendingAffairDetailList1.get(i).getStartRemark());
				return view;
			}
		};
		lv_agenda.setAdapter(adapter2);
		lv_agenda.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WorkDayActivity.this,
						OaDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PendingAffairDetail",
						pendingAffairDetailList1.get(pendingAffairDetailList1
								.size() - 1 - position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		if (pushoalist) {
			agendaList.addView(localView);
		}
		// Fetches at most once per getpushoa cycle; the flag is cleared right after the thread
		// starts.
		if (getpushoa) {
			getPushoaList();
			getpushoa = false;
		}

	}

	/**
	 * Binds the header buttons and containers, creates list, places the calendar fragment into
	 * R.id.calendar1 and registers the day listener. caldroidFragment must already exist when this
	 * runs.
	 */
	private void initview() {
		head_title_right2 = (Button) findViewById(R.id.head_title_right2);
		head_title_right = (Button) findViewById(R.id.head_title_right);
		head_TitleBackBtn = (Button) findViewById(R.id.head_TitleBackBtn);
		head_TitleBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		agendaList = (LinearLayout) findViewById(R.id.agendaList);
		rl_yuyue = (RelativeLayout) findViewById(R.id.rl_yuyue);
		messcount = (TextView) findViewById(R.id.messcount);
		// Hidden until a reservation response reports at least one entry with status 1.
		messcount.setVisibility(View.GONE);
		list = new ArrayList<Agenda>();
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		final CaldroidListener listener = new CaldroidListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSelectDate(Date date, View view) {
				agendaList.removeAllViews();
				// The chosen date becomes the shared day string used by getDate and by the pending
				// filter; timeStr changes only in memory.
				time = formatter.format(date);
				timeStr = time;
				getDate(time);
			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
			}
		};
		caldroidFragment.setCaldroidListener(listener);

	}

	/**
	 * Loads the "CurrentUser" object from preferences on the first call and reuses it afterwards;
	 * if that lookup gives null, it is tried again on the next call.
	 */
	protected UserDto getCurrent() {
		if (current == null) {
			current = getSharedPreferences().getObject("CurrentUser",
					UserDto.class);
		}
		return current;
	}

	/**
	 * Creates the helper lazily once; synchronized so that first calls on different threads, such
	 * as getCurrent from networkTask, share one instance.
	 */
	protected synchronized SharedPreferencesUtils getSharedPreferences() {
		if (this.sharedPreferencesUtils == null) {
			this.sharedPreferencesUtils = new SharedPreferencesUtils(this);
		}
		return this.sharedPreferencesUtils;
	}

	/**
	 * Adds the agenda when the day falls in a weekly repeat. For each weekday set in repeattime,
	 * it finds the first occurrence on or after begin, steps forward by whole fre-week cycles to
	 * the latest occurrence not after the day, and accepts the day if it lies within that
	 * occurrence plus the agenda's span. It returns after the first match past the first
	 * occurrence.
	 */
	private void getRepeateWeeks(Agenda agenda, String time, List<Agenda> list)
			throws ParseException {
		String begintime = agenda.getBegin().split(" ")[0];
		String endtime = agenda.getEnd().split(" ")[0];
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date datetime = simpleDateFormat.parse(begintime);
		Date dateend = simpleDateFormat.parse(endtime);
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(datetime);
		cal2.setTime(dateend);
		// 得到两个日期相差的天数
		double cha = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
				/ (1000 * 24 * 60 * 60);
		int fre = agenda.getRepeatrate();// 重复频率
		int index = agenda.getRepeattime();
		// repeattime is read from its lowest bit: j=1 (Monday) up to j=7 (Sunday). For example, 5
		// is "101", so Monday and Wednesday are set. Bits past the seventh give 0 from
		// getRepeateWeek and are skipped.
		String weekcount = "" + Integer.toBinaryString(index);
		char[] stringArr = weekcount.toCharArray();
		int week = getweek(begintime);
		int count;
		long l;
		Log.i("test", "stringArr=========" + weekcount);
		int j = 0;
		for (int i = stringArr.length - 1; i >= 0; i--) {
			j++;
			// Parsed again on each pass, because the branches below replace datetime with the
			// shifted occurrence.
			datetime = simpleDateFormat.parse(begintime);
			int repeate = getRepeateWeek(j, "" + stringArr[i]);
			if (repeate != 0) {
				Log.i("test", "repeate==========" + repeate + "week========="
						+ week);
				// With begin on a Wednesday (week 3), a Friday (5) occurs 2 days later. A Monday
				// (1) with fre 2 occurs 7 - 3 + 1 + 7 = 12 days later, because the earlier weekday
				// falls in the next cycle.
				if (repeate > week) {
					count = repeate - week;
					l = datetime.getTime() + count * 24L * 60L * 60L * 1000L;
					datetime = new Date(l);
				} else if (repeate == week) {
					l = datetime.getTime();
					datetime = new Date(l);
				} else {
					count = 7 - week + repeate + (fre - 1) * 7;
					l = datetime.getTime() + count * 24L * 60L * 60L * 1000L;
					datetime = new Date(l);
				}
				Log.i("test", "date========" + datetime.getDate());
				Date currtime = simpleDateFormat.parse(time);
				if (currtime.getTime() > datetime.getTime()) {
					cal1.setTime(currtime);
					cal2.setTime(datetime);
					double dayCount = (cal1.getTimeInMillis() - cal2
							.getTimeInMillis()) / (1000 * 24 * 60 * 60);
					// Counts whole weeks from the first occurrence, rounded down to a multiple of
					// fre. For example, 17 days with fre 2 gives shang1 2 and shang2 1, so
					// datetime1 is 14 days after the first occurrence.
					int shang1 = (int) (dayCount / 7);
					int shang2 = shang1 / fre;
					l = datetime.getTime() + 7L * shang2 * fre * 24L * 60L * 60L
							* 1000L;
					Date datetime1 = new Date(l);
					// End type 1 checks only the window. Type 2 also needs fewer cycles than
					// repeatendcontent gives, and type 3 needs the day on or before the date in
					// repeatendcontent.
					if (agenda.getRepeatendtype() == 1) {
						l = datetime1.getTime() + (long) cha * 24 * 60 * 60
								* 1000;
						Date dateend1 = new Date(l);
						if (currtime.getTime() >= datetime1.getTime()
								&& currtime.getTime() <= dateend1.getTime()) {
							list.add(agenda);
							return;
						} else {
							Log.i("test", "dayCount========" + dayCount);
						}
					} else if (agenda.getRepeatendtype() == 2) {
						l = datetime1.getTime() + (long) cha * 24 * 60 * 60
								* 1000;
						Date dateend1 = new Date(l);
						// The leading digits of repeatendcontent are read as the repeat count,
						// and a non-digit first character throws NumberFormatException.
						count = parseRepeatCount(agenda.getRepeatendcontent());
						// shang2 counts cycles after the first one, so a count of 3 allows cycles
						// 0, 1 and 2.
						if (shang2 < count
								&& currtime.getTime() >= datetime1.getTime()
								&& currtime.getTime() <= dateend1.getTime()) {
							list.add(agenda);
							return;
						}
					} else if (agenda.getRepeatendtype() == 3) {
						String repeatendcontent = agenda.getRepeatendcontent();
						Date repeatendtime = simpleDateFormat
								.parse(repeatendcontent);
						if (currtime.getTime() <= repeatendtime.getTime()) {
							l = datetime1.getTime() + (long) cha * 24 * 60 * 60
									* 1000;
							Date dateend1 = new Date(l);
							if (currtime.getTime() >= datetime1.getTime()
									&& currtime.getTime() <= dateend1.getTime()) {
								list.add(agenda);
								return;
							} else {
								Log.i("test", "dayCount========" + dayCount);
							}
						}
					}
				} else if (currtime.getTime() == datetime.getTime()) {
					// On the exact first-occurrence day, only the type 3 end date is checked, and
					// there is no return, so later bits are still tried.
					if (agenda.getRepeatendtype() == 3) {
						String repeatendcontent = agenda.getRepeatendcontent();
						Date repeatendtime = simpleDateFormat
								.parse(repeatendcontent);
						if (currtime.getTime() <= repeatendtime.getTime()) {
							list.add(agenda);
						}
					} else {
						list.add(agenda);
					}
				}

			}
		}

	}

	// 获取星期几
	@SuppressLint("SimpleDateFormat")
	private int getweek(String time) {
		// Converts Calendar.DAY_OF_WEEK, which runs from Sunday 1 to Saturday 7, to Monday 1
		// through Sunday 7; a parse failure leaves mydate at 0, so 0 is returned.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
		int mydate = 0;
		int week = 0;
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

	/**
	 * Reads the repeat count from the leading digits of repeatendcontent, so "12" gives 12. A
	 * non-digit first character throws NumberFormatException.
	 */
	private int parseRepeatCount(String content) {
		// Starting end at 1 always takes the first character, then extends while digits follow, so
		// "12x" gives 12. An empty string makes substring throw StringIndexOutOfBoundsException.
		int end = 1;
		while (end < content.length() && Character.isDigit(content.charAt(end))) {
			end++;
		}
		return Integer.valueOf(content.substring(0, end));
	}

	/**
	 * Returns j when the bit character is "1" and j is 1 to 7, otherwise 0; a non-zero result is
	 * the weekday number in getweek's numbering.
	 */
	private int getRepeateWeek(int j, String repeat) {
		return j == 1 && repeat.equals("1") ? 1 : j == 2
				&& repeat.equals("1") ? 2 : j == 3 && repeat.equals("1") ? 3
				: j == 4 && repeat.equals("1") ? 4 : j == 5
						&& repeat.equals("1") ? 5 : j == 6
						&& repeat.equals("1") ? 6 : j == 7
						&& repeat.equals("1") ? 7 : 0;

	}

	/**
	 * Daily repeat every fre days. A begin date equal to the day matches at once. Otherwise, for
	 * each day i of the agenda's span, it counts whole days from begin+i to the selected day and
	 * accepts when the count fits the interval, the end rule and the window from begin to the
	 * latest occurrence plus the span.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getRepeateDates(Agenda agenda, String time, List<Agenda> list)
			throws ParseException {
		if (agenda.getBegin().split(" ")[0].equals(time)) {
			list.add(agenda);
		} else {
			String begintime = agenda.getBegin().split(" ")[0];
			String endtime = agenda.getEnd().split(" ")[0];

			// Returns only when both date parts are empty.
			if (TextUtils.isEmpty(begintime) && TextUtils.isEmpty(endtime)) {
				return;
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date datetime = null, dateend = null, begindate = null;
			try {
				begindate = simpleDateFormat.parse(begintime);
				datetime = simpleDateFormat.parse(begintime);
				dateend = simpleDateFormat.parse(endtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal1.setTime(datetime);
			cal2.setTime(dateend);
			double cha = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
					/ (1000 * 24 * 60 * 60);
			// i walks each of the cha+1 days of the span, so a multi-day agenda matches on any of
			// the days it covers.
			for (int i = 0; i < cha + 1; i++) {
				datetime = simpleDateFormat.parse(begintime);
				Date datetime1 = new Date(datetime.getTime() + (long) i * 24
						* 60 * 60 * 1000);
				int fre = agenda.getRepeatrate();
				Date currtime = simpleDateFormat.parse(time);
				cal1.setTime(currtime);
				// cal2 keeps begin+i; the later dayCount values are measured from it, not from the
				// advanced datetime1.
				cal2.setTime(datetime1);
				double dayCount = (cal1.getTimeInMillis() - cal2
						.getTimeInMillis()) / (1000 * 24 * 60 * 60);
				// With fre 3 and dayCount 7, shang is 2, so datetime1 moves 6 days ahead to the
				// latest occurrence not after the day, and dateend1 adds the span.
				int shang = (int) (dayCount / fre);
				datetime1 = new Date(datetime1.getTime() + (long) shang * fre
						* 24 * 60 * 60 * 1000);
				Date dateend1 = new Date(datetime1.getTime() + (long) cha * 24
						* 60 * 60 * 1000);
				if (agenda.getRepeatendtype() == 1) {
					dayCount = (cal1.getTimeInMillis() - cal2.getTimeInMillis())
							/ (1000 * 24 * 60 * 60) + 1;
					// A dayCount of 1 means the day is begin+i itself; a day before it gives less
					// than 1, so nothing is added.
					if (dayCount == 1) {
						list.add(agenda);
						return;
					} else if (dayCount > 1) {
						if (fre == 1) {
							if (currtime.getTime() >= begindate.getTime()
									&& currtime.getTime() <= dateend1.getTime()) {
								list.add(agenda);
								return;
							}
						} else {
							dayCount = (cal1.getTimeInMillis() - cal2
									.getTimeInMillis()) / (1000 * 24 * 60 * 60);
							// With fre 2, days 2 and 4 after begin+i pass with remainder 0, while
							// day 3 does not.
							int yu = (int) (dayCount % fre);
							if (yu == 0) {
								if (currtime.getTime() >= begindate.getTime()
										&& currtime.getTime() <= dateend1
												.getTime()) {
									list.add(agenda);
									return;
								}

							}
						}

					}

				} else if (agenda.getRepeatendtype() == 2) {
					dayCount = (cal1.getTimeInMillis() - cal2.getTimeInMillis())
							/ (1000 * 24 * 60 * 60) + 1;
					if (dayCount == 1) {
						list.add(agenda);
						return;
					} else if (dayCount > 1) {
						int shang1 = (int) (dayCount / fre);
						int count = parseRepeatCount(agenda.getRepeatendcontent());
						if (fre == 1) {
							if (shang1 <= count) {
								if (currtime.getTime() >= begindate.getTime()
										&& currtime.getTime() <= dateend1
												.getTime()) {
									list.add(agenda);
									return;

								}
							}
						} else {
							dayCount = (cal1.getTimeInMillis() - cal2
									.getTimeInMillis()) / (1000 * 24 * 60 * 60);
							shang1 = (int) (dayCount / fre);
							int yu = (int) (dayCount % fre);
							// With repeatendcontent "3" and fre 2, count becomes 2, so days 0, 2
							// and 4 match (shang1 0, 1 and 2) and day 6 (shang1 3) does not. With
							// fre 1 in the branch above, shang1 is dayCount plus 1, so days 0, 1
							// and 2 match.
							count = parseRepeatCount(agenda.getRepeatendcontent());
							count = count - 1;
							if (shang1 <= count) {
								if (yu == 0) {
									if (currtime.getTime() >= begindate
											.getTime()
											&& currtime.getTime() <= dateend1
													.getTime()) {
										list.add(agenda);
										return;
									}
								}
							}

						}

					}
				} else if (agenda.getRepeatendtype() == 3) {
					String repeatendcontent = agenda.getRepeatendcontent();
					Date repeatendtime = simpleDateFormat
							.parse(repeatendcontent);
					// Type 3 first requires the day on or before the date in repeatendcontent,
					// then applies the same tests as type 1.
					if (currtime.getTime() <= repeatendtime.getTime()) {
						dayCount = (cal1.getTimeInMillis() - cal2
								.getTimeInMillis()) / (1000 * 24 * 60 * 60) + 1;
						if (dayCount == 1) {
							list.add(agenda);
							return;
						} else if (dayCount > 1) {
							int shang1 = (int) (dayCount / fre);
							int count = Integer.valueOf(
									agenda.getRepeatendcontent()
											.substring(0, 1)).intValue();
							if (fre == 1) {
								if (currtime.getTime() >= begindate.getTime()
										&& currtime.getTime() <= dateend1
												.getTime()) {
									list.add(agenda);
									return;
								}

							} else {
								dayCount = (cal1.getTimeInMillis() - cal2
										.getTimeInMillis())
										/ (1000 * 24 * 60 * 60);
								int shang2 = (int) (dayCount / fre);
								int yu = (int) (dayCount % fre);
								count = Integer.valueOf(
										agenda.getRepeatendcontent().substring(
												0, 1)).intValue();
								count = count - 1;

								if (yu == 0) {
									if (currtime.getTime() >= begindate
											.getTime()
											&& currtime.getTime() <= dateend1
													.getTime()) {
										list.add(agenda);
										return;
									}

								}

							}

						}

					}

				}

			}
		}
	}

	/**
	 * Monthly repeat every fre months. With repeatdate 0, it matches the same day of the month as
	 * begin+i. With repeatdate 1, it matches the last day of each matching month, counted from the
	 * last day of begin's month. A day equal to begin's date matches only with repeatdate 0.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getRepeateMouths(Agenda agenda, String time, List<Agenda> list)
			throws ParseException {
		if (agenda.getBegin().split(" ")[0].equals(time)) {
			if (agenda.getRepeatdate() == 0) {
				list.add(agenda);
			}
		} else {
			String begintime = agenda.getBegin().split(" ")[0];
			String endtime = agenda.getEnd().split(" ")[0];
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date currtime = simpleDateFormat.parse(time);
			Date dateend = null, datetime = null, begindatetime;
			try {
				datetime = simpleDateFormat.parse(begintime);
				dateend = simpleDateFormat.parse(endtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal1.setTime(datetime);
			cal2.setTime(dateend);
			double cha = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
					/ (1000 * 24 * 60 * 60);
			if (agenda.getRepeatdate() == 1) {
				// DAY_OF_MONTH is set to 1 before the year and month, so a current day such as 31
				// cannot roll the calendar into the following month when the target month is
				// shorter.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, 1);
				int year = datetime.getYear() + 1900;
				cal.set(Calendar.YEAR, year);
				int month = datetime.getMonth();
				cal.set(Calendar.MONTH, month);
				int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				cal.set(Calendar.DAY_OF_MONTH, lastDay);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String lastDayOfMonth = sdf.format(cal.getTime());
				begindatetime = simpleDateFormat.parse(lastDayOfMonth);
			} else {
				begindatetime = datetime;
			}
			for (int i = 0; i < cha + 1; i++) {
				datetime = begindatetime;
				Date datetime1 = new Date(datetime.getTime() + (long) i * 24
						* 60 * 60 * 1000);
				int fre = agenda.getRepeatrate();
				Calendar bef = Calendar.getInstance();
				Calendar aft = Calendar.getInstance();
				bef.setTime(datetime1);
				aft.setTime(currtime);
				// Month distance ignores days: month index 10 of one year to month 1 of the next
				// gives 1 - 10 + 12 = 3. Math.abs makes earlier days positive too, which the later
				// on-or-after checks exclude.
				int result = aft.get(Calendar.MONTH) - bef.get(Calendar.MONTH);
				int month = (aft.get(Calendar.YEAR) - bef.get(Calendar.YEAR))
						* 12;
				int count = Math.abs(month + result);
				int shang = count / fre;
				int yu = count % fre;
				int date1 = datetime1.getDate();
				int date2 = currtime.getDate();
				// In month-end mode, a month that is a multiple of fre away, on or after the start
				// and within the end rule, matches on its own last day.
				if (agenda.getRepeatdate() == 1) {
					if (yu == 0
							&& currtime.getTime() >= datetime1.getTime()
							&& (agenda.getRepeatendtype() != 2 || shang < parseRepeatCount(agenda
									.getRepeatendcontent()))
							&& (agenda.getRepeatendtype() != 3 || currtime
									.getTime() <= simpleDateFormat.parse(
									agenda.getRepeatendcontent()).getTime())) {
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.DAY_OF_MONTH, 1);
						int year = currtime.getYear() + 1900;
						cal.set(Calendar.YEAR, year);
						int month1 = currtime.getMonth();
						cal.set(Calendar.MONTH, month1);
						int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						cal.set(Calendar.DAY_OF_MONTH, lastDay);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String lastDayOfMonth = sdf.format(cal.getTime());
						// In month-end mode with fre 1, the 30th of a 30-day month and the 28th of
						// a 28-day month match, but the 30th of a 31-day month does not.
						if (date2 == simpleDateFormat.parse(lastDayOfMonth)
								.getDate()) {
							list.add(agenda);
							return;
						}
					}
				}
				// Same-day-of-month match: with begin on the 15th and fre 2, the 15th two, four
				// and six months later passes, subject to the end rule.
				if (yu == 0 && date1 == date2) {

					if (agenda.getRepeatendtype() == 1) {
						if (currtime.getTime() >= datetime1.getTime()) {
							list.add(agenda);
							return;
						}
					} else if (agenda.getRepeatendtype() == 2) {
						if (currtime.getTime() >= datetime1.getTime()) {
							int countmouth = parseRepeatCount(agenda.getRepeatendcontent());
							// shang counts months in fre units, so a count of 3 with fre 1 allows
							// the begin month and the two months after it.
							if (shang < countmouth) {
								list.add(agenda);
								return;
							}
						}
					} else if (agenda.getRepeatendtype() == 3) {
						String repeatendcontent = agenda.getRepeatendcontent();
						Date repeatendtime = simpleDateFormat
								.parse(repeatendcontent);
						if (currtime.getTime() >= datetime1.getTime()
								&& currtime.getTime() <= repeatendtime.getTime()) {
							list.add(agenda);
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * Yearly repeat every fre years: the month and day of the month must equal those of begin+i
	 * for some day i in the span, and the year difference must be a multiple of fre, subject to
	 * the end rules.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getRepeateYears(Agenda agenda, String time, List<Agenda> list)
			throws ParseException {
		if (agenda.getBegin().split(" ")[0].equals(time)) {
			list.add(agenda);
		} else {
			String begintime = agenda.getBegin().split(" ")[0];
			String endtime = agenda.getEnd().split(" ")[0];
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date currtime = simpleDateFormat.parse(time);
			Date dateend = null, datetime = null;
			try {
				datetime = simpleDateFormat.parse(begintime);
				dateend = simpleDateFormat.parse(endtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal1.setTime(datetime);
			cal2.setTime(dateend);
			double cha = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
					/ (1000 * 24 * 60 * 60);
			for (int i = 0; i < cha + 1; i++) {
				datetime = simpleDateFormat.parse(begintime);
				Date datetime1 = new Date(datetime.getTime() + (long) i * 24
						* 60 * 60 * 1000);
				int fre = agenda.getRepeatrate();
				Calendar bef = Calendar.getInstance();
				Calendar aft = Calendar.getInstance();
				bef.setTime(datetime1);
				aft.setTime(currtime);
				@SuppressWarnings("deprecation")
				int count = currtime.getYear() - datetime1.getYear();
				int shang = count / fre;
				int yu = count % fre;
				int date1 = datetime1.getDate();
				int date2 = currtime.getDate();
				int date3 = datetime1.getMonth();
				int date4 = currtime.getMonth();
				if (yu == 0 && date1 == date2 && date3 == date4) {
					if (agenda.getRepeatendtype() == 1) {
						if (currtime.getTime() >= datetime1.getTime()) {
							list.add(agenda);
							return;
						}
					} else if (agenda.getRepeatendtype() == 2) {
						if (currtime.getTime() >= datetime1.getTime()) {
							int countmouth = parseRepeatCount(agenda.getRepeatendcontent());
							// A count of 2 allows shang 0 and 1, that is, the begin year and fre
							// years later.
							if (shang < countmouth) {
								list.add(agenda);
								return;
							}
						}
					} else if (agenda.getRepeatendtype() == 3) {
						String repeatendcontent = agenda.getRepeatendcontent();
						Date repeatendtime = simpleDateFormat
								.parse(repeatendcontent);
						if (currtime.getTime() >= datetime1.getTime()
								&& currtime.getTime() <= repeatendtime.getTime()) {
							list.add(agenda);
							return;
						}
					}
				}
			}
		}
	}
}
