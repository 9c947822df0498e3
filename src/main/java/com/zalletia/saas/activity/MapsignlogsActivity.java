/*
 * Shows one user's map-based sign-in and sign-out records for a month, plus counts of normal and
 * exceptional days. The activity builds its views and a list adapter that reads the shared daylogs
 * field, then asks the server for the current month. Tapping the month area opens a picker whose
 * choice fires the same request for that month of the current year. Both requests need a signature
 * object stored in preferences under the intent's appcode; without it no request is sent. Each
 * response swaps the daylogs reference and notifies the adapter.
 */
package com.zalletia.saas.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.Appsign;
import com.zalletia.saas.remote.dtos.Daylog;
import com.zalletia.saas.remote.dtos.Item;
import com.zalletia.saas.remote.dtos.MapsignlogsResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 地图上班考勤
 */
public class MapsignlogsActivity extends BaseActivity {

    private ImageView chose_mouth;
    private RelativeLayout rl_mouth;
    private MyListView lv_signlogs;
    private SimpleAdapter siglogsAdapter;
    /**
     * Backing list for the records adapter; getCount and getView read this field on every call, so
     * assigning a new list here is enough for the adapter to see it after notifyDataSetChanged.
     */
    private List<Daylog> daylogs;
    private SharedPreferencesUtils prefs;
    /**
     * Signature and timestamp sent with each records request, reloaded from preferences by appcode
     * before every call.
     */
    Appsign appsign;
    private TextView normalday, exceptionalday, tv_data;
    /**
     * Hint layout shown when a response has no day logs and hidden when it has some.
     */
    private RelativeLayout rl_tishi;
    float density;
    private String appcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before the first setContentView, and
        // setFeatureInt only works after content is set; that is why common_title is set once here
        // and then replaced by the real layout below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.common_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);//为window设置自定义标题
        // The title bar shows its own label text and a right button that closes this activity; the
        // third listener slot is left empty.
        CommonTitleBar.getTitleBar(this, "考勤记录",
                new CommonTitleBar.OnTextViewInitListener() {
                    @Override
                    public void onTextViewInit(TextView tv) {
                        tv.setText("上班考勤");
                    }
                },
                new CommonTitleBar.OnRightButtonClickListener() {
                    @Override
                    public void onRightButtonClick() {
                        MapsignlogsActivity.this.finish();
                    }
                },
                null
        );
        setContentView(R.layout.activity_mapsignlogs);
        // The appcode extra is the preferences key for the Appsign used by both requests, so it
        // has to be read before initData runs.
        appcode = getIntent().getStringExtra("appcode");
        // initView must run before initData: it creates prefs, the daylogs list and the adapter,
        // which initData and its callback use.
        initView();
        initData();
        density = getResources().getDisplayMetrics().density;

        rl_mouth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new month picker dialog, placed at the top-right of the window
                // and sized to its content; touching outside closes it.
                final Dialog dialog = new Dialog(MapsignlogsActivity.this, R.style.custom_dialog);
                dialog.setCanceledOnTouchOutside(true);
                Window win = dialog.getWindow();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  //宽度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                win.setAttributes(lp);

                dialog.setContentView(R.layout.mouth_select);
                dialog.show();


                ListView lv_mouth = (ListView) dialog.findViewById(R.id.lv_mouth);
                // Twelve fixed months paired with the year at the moment of the tap, so only
                // months of the current year can be chosen.
                final Integer[] mouth = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
                final int mYear = Calendar.getInstance().get(Calendar.YEAR);
                // The SimpleAdapter gets no data, keys or view ids; getCount and getView are
                // overridden so rows come only from the mouth array.
                SimpleAdapter simpleAdapter = new SimpleAdapter(MapsignlogsActivity.this, null, R.layout.list_item_mouth, null, null) {
                    @Override
                    public int getCount() {
                        return mouth.length;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = MapsignlogsActivity.this.getLayoutInflater().inflate(R.layout.list_item_mouth, parent, false);
                        TextView mouthtext = (TextView) view.findViewById(R.id.mouth);
                        mouthtext.setText(mYear + "年" + String.valueOf(mouth[position]) + "月");
                        return view;
                    }
                };
                lv_mouth.setAdapter(simpleAdapter);
                lv_mouth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        tv_data.setText(mYear + "年" + String.valueOf(mouth[position]) + "月");
                        // The range runs from the first of the chosen month to the first of the
                        // next month, both at midnight; the month number is not zero-padded, so
                        // month 3 gives Y-3-01 00:00:00 to Y-4-01 00:00:00.
                        String beigtime = mYear + "-" + String.valueOf(mouth[position]) + "-01" + " 00:00:00";
                        String endtime;
                        // December has no next month in the same year, so the end moves to January
                        // 1 of the next year: Y-12-01 00:00:00 to (Y+1)-01-01 00:00:00.
                        if (mouth[position] == 12) {
                            int nextYear = mYear + 1;
                            endtime = nextYear + "-01-01" + " 00:00:00";
                        } else {
                            int nextMouth = mouth[position] + 1;
                            endtime = mYear + "-" + nextMouth + "-01" + " 00:00:00";
                        }
                        appsign = prefs.getObject(appcode, Appsign.class);
                        // No stored signature means no request; the label above has already
                        // changed to the chosen month, but the list keeps its old rows.
                        if (appsign == null) return;
                        SaaSClient.mapsignlogs(MapsignlogsActivity.this, getCurrent().getUserid() + "", beigtime, endtime, appsign.getSign(), appsign.getTimestamp(), new HttpResponseHandler<MapsignlogsResponseDto>() {
                            @Override
                            public void onSuccess(MapsignlogsResponseDto result) {
                                // The hint is shown first and hidden only when day logs arrive; an
                                // empty or missing list clears the rows so no previous month's
                                // records stay on screen.
                                rl_tishi.setVisibility(View.VISIBLE);
                                if (result != null) {
                                    if (result.getDaylogs() != null && result.getDaylogs().size() > 0) {
                                        daylogs = result.getDaylogs();
                                        rl_tishi.setVisibility(View.GONE);
                                    } else {
                                        daylogs.clear();
                                    }
                                    // Notifies in both branches, so the list either shows the new
                                    // days or becomes empty; the day counts are filled from the
                                    // same response.
                                    siglogsAdapter.notifyDataSetChanged();
                                    normalday.setText("正常天数: " + result.getNormalday());
                                    exceptionalday.setText("异常天数: " + result.getExceptionalday());
                                }
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                super.onFailure(code, error);
                            }
                        });
                    }
                });
            }
        });
    }

    private void initView() {
        chose_mouth = (ImageView) findViewById(R.id.chose_mouth);
        lv_signlogs = (MyListView) findViewById(R.id.lv_signlogs);
        normalday = (TextView) findViewById(R.id.tv_normalday);
        exceptionalday = (TextView) findViewById(R.id.tv_exceptionalday);
        tv_data = (TextView) findViewById(R.id.tv_data);
        rl_tishi = (RelativeLayout) findViewById(R.id.rl_tishi);
        rl_mouth = (RelativeLayout) findViewById(R.id.rl_mouth);
        // The month label starts at the current year and month, matching the range initData
        // requests.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        tv_data.setText(str);

        prefs = new SharedPreferencesUtils(this);
        appsign = new Appsign();
        daylogs = new ArrayList<Daylog>();
        // A SimpleAdapter with no data; getCount and getView are overridden to read the daylogs
        // field directly.
        siglogsAdapter = new SimpleAdapter(this, null, R.layout.list_item_maplogs, null, null) {


            @Override
            public int getCount() {
                return daylogs.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows are recycled: a new row is inflated only when convertView is null, and its
                // child views are cached in a Holder stored as the tag.
                Holder holder;
                if (convertView == null) {
                    convertView = MapsignlogsActivity.this.getLayoutInflater().inflate(R.layout.list_item_maplogs, parent, false);
                    holder = new Holder();
                    holder.data = (TextView) convertView.findViewById(R.id.data);
                    holder.week = (TextView) convertView.findViewById(R.id.week);
                    holder.sign = (TextView) convertView.findViewById(R.id.sign);
                    holder.sign_status = (TextView) convertView.findViewById(R.id.sign_status);
                    holder.sign_area = (TextView) convertView.findViewById(R.id.sign_area);
                    holder.signout = (TextView) convertView.findViewById(R.id.signout);
                    holder.signout_area = (TextView) convertView.findViewById(R.id.signout_area);
                    holder.signout_status = (TextView) convertView.findViewById(R.id.signout_status);
                    holder.ll_signout = (LinearLayout) convertView.findViewById(R.id.ll_signout);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                List<Item> items = daylogs.get(position).getItems();
                holder.data.setText(daylogs.get(position).getDay());
                holder.week.setText(daylogs.get(position).getWeek());
                boolean signout = false;
                // The sign-in fields are blanked first so a recycled row for a day with no items
                // doesn't show another day's sign-in.
                holder.sign.setText("");
                holder.sign_status.setText("");
                holder.sign_area.setText("");
                // Only the first two items are used: item 0 is the sign-in and item 1 the
                // sign-out; any further items fall through both checks.
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0) {
                        // Drops the first 11 characters of the time, so a value shaped like
                        // yyyy-MM-dd HH:mm:ss shows only HH:mm:ss.
                        holder.sign.setText(items.get(i).getTime().toString().substring(11, items.get(i).getTime().length()) + " 已签到");
                        // Sign-in type 0 is shown as normal and 1 as late with a highlight color;
                        // other values leave the status text empty.
                        if (items.get(i).getSigntype() == 0) {
                            holder.sign_status.setText("正常");
                        } else if (items.get(i).getSigntype() == 1) {
                            holder.sign_status.setText("迟到");
                            holder.sign_status.setTextColor(Color.parseColor("#f8a557"));
                        }
                        holder.sign_area.setText(items.get(i).getAddress());

                    }
                    if (i == 1) {
                        // A second item marks the day as signed out, which shows the sign-out
                        // section below.
                        signout = true;
                        holder.signout.setText(items.get(i).getTime().toString().substring(11, items.get(i).getTime().length()) + " 已签退");
                        // For sign-out, type 0 is normal and type 2 is leaving early; other values
                        // set no status text.
                        if (items.get(i).getSigntype() == 0) {
                            holder.signout_status.setText("正常");
                        } else if (items.get(i).getSigntype() == 2) {
                            holder.signout_status.setText("早退");
                            holder.signout_status.setTextColor(Color.parseColor("#f8a557"));
                        }
                        holder.signout_area.setText(items.get(i).getAddress());
                    }
                }
                // Days with one item or none hide the whole sign-out section.
                if (signout) {
                    holder.ll_signout.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_signout.setVisibility(View.GONE);
                }
                return convertView;
            }

            class Holder {
                private TextView data;
                private TextView week;
                private TextView sign;
                private TextView sign_status;
                private TextView sign_area;
                private TextView signout;
                private TextView signout_status;
                private TextView signout_area;
                private LinearLayout ll_signout;

            }
        };
        lv_signlogs.setAdapter(siglogsAdapter);
    }

    private void initData() {
        // The first load covers the whole current month, from the first day at 00:00:00 to the
        // last day at 23:59:59; for example a 30-day month ends at day 30 23:59:59.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal_1 = Calendar.getInstance();//获取当前日期
        //本月的第一天
        cal_1.set(Calendar.DAY_OF_MONTH, 1);
        String firstDay = format.format(cal_1.getTime());
        Calendar cale = null;
        cale = Calendar.getInstance();
        //本月最后一天
        cale.set(Calendar.DAY_OF_MONTH, cale.getActualMaximum(Calendar.DAY_OF_MONTH));
        String lastDay = format.format(cale.getTime());
        String beigtime = firstDay + " 00:00:00";
        String endtime = lastDay + " 23:59:59";
        appsign = prefs.getObject(appcode, Appsign.class);
        // Without a stored signature the screen keeps its empty list and the hint's default
        // visibility.
        if (appsign == null) return;
        SaaSClient.mapsignlogs(MapsignlogsActivity.this, getCurrent().getUserid() + "", beigtime, endtime, appsign.getSign(), appsign.getTimestamp(), new HttpResponseHandler<MapsignlogsResponseDto>() {
            @Override
            public void onSuccess(MapsignlogsResponseDto result) {
                // A response with no day logs leaves the current list and adapter unchanged and
                // only shows the hint and the day counts.
                if (result != null) {
                    rl_tishi.setVisibility(View.VISIBLE);
                    if (result.getDaylogs() != null && result.getDaylogs().size() > 0) {
                        rl_tishi.setVisibility(View.GONE);
                        daylogs = result.getDaylogs();
                        siglogsAdapter.notifyDataSetChanged();
                    }
                    normalday.setText("正常天数: " + result.getNormalday());
                    exceptionalday.setText("异常天数: " + result.getExceptionalday());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // Failures are passed straight to the base handler; the screen changes nothing on
                // error.
                super.onFailure(code, error);
            }
        });
    }

}
