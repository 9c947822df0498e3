/*
 * Lets the user pick one or more weekdays for a weekly repeat and returns them as joined day names
 * plus a bit mask. Each row holds a day name, a selected flag taken from the "week" extra, and a
 * value that doubles from 1 to 64. Taps toggle the flags but never untick the last selected day.
 * The back button sums the values of the ticked days and returns "week" and "count" with
 * RESULT_OK.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.Weeks;

import java.util.ArrayList;
import java.util.List;

public class SelectWeekActivity extends Activity {

    private ListView weeklist;
    private Button head_TitleBackBtn;
    private SimpleAdapter adapter;
    private String selectweek;
    String week;
    /**
     * The pair week and counts hold the day most recently unticked by a tap and its value; the
     * back button falls back to them when no day is ticked.
     */
    int counts = 0;
    private List<Weeks> weeks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set; this class extends Activity directly and hides the default title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selectweek);
        weeklist = (ListView) findViewById(R.id.list_week);
        head_TitleBackBtn = (Button) findViewById(R.id.head_TitleBackBtn);

        // The caller must pass this extra: each day's flag comes from a contains check on it, so
        // the days already in the string start ticked.
        selectweek = getIntent().getStringExtra("week");
        weeks = new ArrayList<Weeks>();

        Weeks item;
        item = new Weeks();
        if (selectweek.contains("星期一")) {
            item.setSelect(true);
        } else {
            item.setSelect(false);
        }
        item.setWeek("星期一");
        // Values double per day, from 1 for the first day to 64 for the last, so any set of days
        // sums to a distinct number between 1 and 127.
        item.setCount(1);
        weeks.add(item);
        item = new Weeks();
        if (selectweek.contains("星期二")) {
            item.setSelect(true);
        } else {
            item.setSelect(false);
        }
        item.setWeek("星期二");
        item.setCount(2);
        weeks.add(item);
        item = new Weeks();
        if (selectweek.contains("星期三")) {
            item.setSelect(true);
        } else {
            item.setSelect(false);
        }
        item.setWeek("星期三");
        item.setCount(4);
        weeks.add(item);
        item = new Weeks();
        if (selectweek.contains("星期四")) {
            item.setSelect(true);
        } else {
            item.setSelect(false);
        }
        item.setWeek("星期四");
        item.setCount(8);
        weeks.add(item);
        item = new Weeks();
        if (selectweek.contains("星期五")) {
            item.setSelect(true);
        } else {
            item.setSelect(false);
        }
        item.setWeek("星期五");
        item.setCount(16);
        weeks.add(item);
        item = new Weeks();
        if (selectweek.contains("星期六")) {
            item.setSelect(true);
        } else {
            item.setSelect(false);
        }
        item.setWeek("星期六");
        item.setCount(32);
        weeks.add(item);
        item = new Weeks();
        if (selectweek.contains("星期日")) {
            item.setSelect(true);
        } else {
            item.setSelect(false);
        }
        item.setWeek("星期日");
        item.setCount(64);
        weeks.add(item);

        adapter = new SimpleAdapter(this, null, R.layout.list_item_rate, null, null) {
            @Override
            public int getCount() {
                return weeks.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = LayoutInflater.from(SelectWeekActivity.this).inflate(R.layout.list_item_rate, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                ImageView ivselect;
                ivselect = (ImageView) view.findViewById(R.id.select);
                if (weeks.get(position).isSelect()) {
                    ivselect.setVisibility(View.VISIBLE);
                } else {
                    ivselect.setVisibility(View.GONE);
                }
                title.setText(weeks.get(position).getWeek());
                return view;
            }
        };
        weeklist.setAdapter(adapter);

        weeklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Counts the days ticked before this tap, so the check below can tell whether the
                // tapped row is the only one ticked.
                int j = 0;
                for (int i = 0; i < weeks.size(); i++) {
                    if (weeks.get(i).isSelect()) {
                        j++;
                    }
                }
                if (weeks.get(position).isSelect()) {
                    // A tap on the only ticked day is ignored, which stops the user from clearing
                    // every day through taps.
                    if (j != 1) {
                        weeks.get(position).setSelect(false);
                        week = weeks.get(position).getWeek();
                        counts = weeks.get(position).getCount();
                    }

                } else {
                    weeks.get(position).setSelect(true);
                }

                // getView reads the flags again on redraw, so this is what moves the tick marks.
                adapter.notifyDataSetChanged();

            }


        });

        head_TitleBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StringBuffer stringBuffer = new StringBuffer();
                int count = 0;
                // Joins the ticked day names in list order with no separator and adds up their
                // values. Example: the first and third days ticked give their two names run
                // together and count 1 + 4 = 5.
                for (int i = 0; i < weeks.size(); i++) {
                    Log.i("test", i + "==============" + weeks.get(i).isSelect());
                    if (weeks.get(i).isSelect()) {
                        Log.i("test", "week====" + weeks.get(i).getWeek());
                        stringBuffer.append(weeks.get(i).getWeek());
                        count += weeks.get(i).getCount();
                    }
                }
                // Reached only when no day is ticked, for example when the incoming string named
                // none; the result then takes the last day unticked by a tap and its value.
                if (count == 0) {
                    count = counts;
                }
                if (TextUtils.isEmpty(stringBuffer.toString())) {
                    stringBuffer.append(week);
                }
                Bundle bundle = new Bundle();
                bundle.putString("week", stringBuffer.toString());
                bundle.putInt("count", count);

                // The result rides on the launching intent, so its existing extras are returned
                // along with "week" and "count".
                Intent data = getIntent();
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();

            }
        });


    }

}
